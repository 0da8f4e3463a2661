/*
 * Requests an entitlement to one media item for a user. The user id is sent encrypted rather than
 * as a plain number. The reply is read into EntitleResponse, whose EntitleResult holds a Result
 * code, a Message and optional order item, transaction type and order ids.
 */
package com.fennobex.ottvs.call.entitle

import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class EntitleCall(userId: Int, mediaId: Int) : Call<EntitleCall.EntitleResponse>(EntitleResponse::class.java) {
    override fun endpoint(): String {
        return "/Entitle"
    }

    class EntitleResponse(entitleResult: EntitleResult) {
        @SerializedName("EntitleResult")
        var entitleResult: EntitleResult = entitleResult
    }

    class EntitleResult(
        result: Int, message: String?,
        orderItemId: Int?, transactionType: Int?, orderId: Int?
    ) {
        @SerializedName("Result")
        var result: Int = result

        @SerializedName("Message")
        var message: String? = message

        @SerializedName("OrderItemId")
        var orderItemId: Int? = orderItemId

        @SerializedName("TransactionType")
        var transactionType: Int? = transactionType

        @SerializedName("OrderId")
        var orderId: Int? = orderId
    }

    init {
        val crypto = EncriptaCrypto()
        // The id is turned into its decimal string and encrypted. The encrypted bytes are then
        // hex-encoded, so only that hex text goes out as EncUserID.
        val encUserId = crypto.byteArrayToHex(crypto.encrypt(userId.toString()))

        parameters["EncUserID"] = encUserId
        parameters["MediaID"] = mediaId
        parameters["TransactionSource"] = 3
    }
}
