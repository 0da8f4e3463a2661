/*
 * Supplies the purchase screen's layout and a factory for it. newInstance stores the media id and
 * transaction type in the fragment's arguments. onCreateView inflates the layout and hands the
 * cover, title, price, credit card, gift code, confirm and loading views to the base
 * PurchaseItemFragment's fields.
 */
package br.com.evvonex.android.modules.purchaseItem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.evvonex.android.R
import com.fennobex.purchaseItem.PurchaseItemFragment

/**
 * The purchase screen with the app's layout.
 */
class AppPurchaseItemFragment : PurchaseItemFragment() {

    companion object {
        /**
         * transactionType is the raw value of PurchaseItemFragment.TransactionType: 1 rent, 2 buy.
         */
        fun newInstance(mediaId: Int, transactionType: Int) = AppPurchaseItemFragment().apply {
            // Kept in the arguments Bundle, the values are restored when the system recreates the
            // fragment. The keys mediaId and transactionType must match the names the base
            // fragment reads.
            arguments = Bundle().apply {
                putInt("mediaId", mediaId)
                putInt("transactionType", transactionType)
            }
        }
    }

    /**
     * Each view found here is assigned to a base-class field, so an id missing from this layout
     * leaves that field without its view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_purchase_item, container, false)
        coverImageView = view.findViewById(R.id.coverImageView)
        titleTxt = view.findViewById(R.id.titleTxt)
        priceTextView = view.findViewById(R.id.priceTextView)
        creditCardInfo = view.findViewById(R.id.creditCardInfo)
        creditCardOnFileTxt = view.findViewById(R.id.creditCardOnFileTxt)
        switchCreditCardTxt = view.findViewById(R.id.switchCreditCardTxt)
        addCreditCardButton = view.findViewById(R.id.addCreditCardButton)
        giftCodeInfo = view.findViewById(R.id.giftCodeInfo)
        giftCodeTexView = view.findViewById(R.id.giftCodeTexView)
        removeGiftCardImg = view.findViewById(R.id.removeGiftCardImg)
        addGiftCodeBtn = view.findViewById(R.id.addGiftCodeBtn)
        confirmTxt = view.findViewById(R.id.confirmTxt)
        loadingLayout = view.findViewById(R.id.loadingLayout)
        return view
    }
}
