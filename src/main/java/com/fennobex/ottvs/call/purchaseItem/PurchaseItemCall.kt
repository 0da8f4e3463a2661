/*
 * Builds a purchase request for one media item. The user id is sent encrypted, the card parameters
 * depend on which card fields are present, an optional gift code is added, and the item goes into
 * a one-element Items array. The reply gives a Result code plus an optional order id and message.
 */
package com.fennobex.ottvs.call.purchaseItem

import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class PurchaseItemCall (
    userId: Int,
    mediaId: Int,
    transactionType: Int,
    securityCode: String?,
    cardNumber: String? = null,
    cardHolder: String? = null,
    cardExpirationMonth: Int? = null,
    cardExpirationYear: Int? = null,
    giftCode: String? = null
) : Call<PurchaseItemCall.PurchaseItemResponse>(PurchaseItemResponse::class.java) {
    override fun endpoint(): String = "/PurchaseItem"

    class PurchaseItemResult (
        @SerializedName("Result") var result: Int,
        @SerializedName("OrderId") var orderId: Int?,
        @SerializedName("Message") var message: String?
    )

    class PurchaseItemResponse (
        @SerializedName("PurchaseItemResult") var purchaseItemResult: PurchaseItemResult
    )

    init {
        val cipher = EncriptaCrypto()

        /**
         * The id is turned into text, encrypted with EncriptaCrypto and sent as hex, so this
         * request carries no plain user id.
         */
        this.parameters["EncUserID"] = cipher.byteArrayToHex(cipher.encrypt(userId.toString()))

        // A security code without complete card data means paying with the saved card
        if (securityCode != null && !(cardNumber != null && cardHolder != null && cardExpirationMonth != null && cardExpirationYear != null)) {
            this.parameters["UseSavedCard"] = true
            this.parameters["SecurityCode"] = securityCode
        } else if (cardNumber != null && cardHolder != null && cardExpirationMonth != null && cardExpirationYear != null && securityCode != null) {
            // This branch runs only with all four card fields and a security code, so the new card
            // is sent and marked to be saved. With no security code neither branch runs, so a
            // purchase paid only by gift code sends no card data at all.
            this.parameters["CardNumber"] = cardNumber
            this.parameters["CardHolder"] = cardHolder
            this.parameters["ExpirationMonth"] = cardExpirationMonth
            this.parameters["ExpirationYear"] = cardExpirationYear
            this.parameters["SecurityCode"] = securityCode
            this.parameters["SaveUserCard"] = true
        }

        if (giftCode != null) {
            this.parameters["GiftCodeNumber"] = giftCode
        }

        val item = hashMapOf<String, Any>()

        item["PurchaseType"] = transactionType
        item["MediaId"] = mediaId

        this.parameters["Items"] = arrayOf(item)
    }
}
