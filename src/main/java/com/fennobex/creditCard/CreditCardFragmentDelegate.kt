/*
 * Lets whoever opened the credit card screen receive the confirmed card, along with the fragment
 * that produced it.
 */
package com.fennobex.creditCard

/**
 * Told the card the user confirmed, after the card screen has been popped.
 */
interface CreditCardFragmentDelegate {
    fun creditCardFragmentDidFinishWithCreditCard(fragment: CreditCardFragment, model: CreditCardModels.CreditCardModel)
}
