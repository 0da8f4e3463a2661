/*
 * Supplies the gift code screen's layout: onCreateView inflates it and hands the code field, the
 * response message and the confirm button to the base GiftCodeFragment's fields.
 */
package br.com.evvonex.android.modules.giftCode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.evvonex.android.R
import com.fennobex.giftCode.GiftCodeFragment

/**
 * The gift code screen with the app's layout.
 */
class AppGiftCodeFragment : GiftCodeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gift_code, container, false)
        giftCodeNumberEdt = view.findViewById(R.id.giftCodeNumberEdt)
        responseMessage = view.findViewById(R.id.responseMessage)
        confirmBtn = view.findViewById(R.id.confirmBtn)
        return view
    }
}
