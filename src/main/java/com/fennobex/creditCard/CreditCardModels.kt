/*
 * Holds the card data handed from the credit card screen to its delegate. Every field is optional
 * and defaults to null, so a partial card fits the same type as a full one.
 */
package com.fennobex.creditCard

class CreditCardModels {
    /**
     * A card as typed (the number may keep its mask's spaces). A card on file carries only the
     * security code.
     */
    class CreditCardModel(
        val number: String? = null,
        val holderName: String? = null,
        val expirationMonth: Int? = null,
        val expirationYear: Int? = null,
        val securityCode: String? = null
    )
}
