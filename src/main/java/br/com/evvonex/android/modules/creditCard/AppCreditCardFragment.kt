/*
 * Supplies the credit card screen's layout to the shared CreditCardFragment. onCreateView inflates
 * it and assigns the preview's image and text views, the four input layouts and the confirm button
 * to the base class's fields, then returns the root view.
 */
package br.com.evvonex.android.modules.creditCard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.evvonex.android.R
import com.fennobex.creditCard.CreditCardFragment

/**
 * The credit card screen with the app's layout: a card preview over the four fields.
 */
class AppCreditCardFragment : CreditCardFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_credit_card, container, false)
        // The image and text views from here to the holder's expiry make up the card preview; the
        // TextInputLayouts after them are the four fields.
        cardTemplateImageView = view.findViewById(R.id.cardTemplateImageView)
        cardBankLogoImageView = view.findViewById(R.id.cardBankLogoImageView)
        cardBrandImageView = view.findViewById(R.id.cardBrandImageView)
        cardNumberTextView = view.findViewById(R.id.cardNumberTextView)
        cardHolderNameTextView = view.findViewById(R.id.cardHolderNameTextView)
        cardExpirationDateTextView = view.findViewById(R.id.cardExpirationDateTextView)
        cardNumberTextInputLayout = view.findViewById(R.id.cardNumberTextInputLayout)
        cardHolderTextInputLayout = view.findViewById(R.id.cardHolderTextInputLayout)
        cardExpirationDateTextInputLayout = view.findViewById(R.id.cardExpirationDateTextInputLayout)
        cardSecurityCodeTextInputLayout = view.findViewById(R.id.cardSecurityCodeTextInputLayout)
        confirmBtn = view.findViewById(R.id.confirmBtn)
        return view
    }
}
