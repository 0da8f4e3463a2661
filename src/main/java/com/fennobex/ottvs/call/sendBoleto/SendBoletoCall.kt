/*
 * Asks the server to send a boleto to the given user, passing only the user id. It reads back a
 * Result code and an optional Message from SendBoletoResult.
 */
package com.fennobex.ottvs.call.sendBoleto

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class SendBoletoCall(userId: Int) : Call<SendBoletoCall.SendBoletoResponse>(SendBoletoResponse::class.java) {
    override fun endpoint(): String = "/SendBoleto"

    class SendBoletoResult (
        @SerializedName("Result") var result: Int,
        @SerializedName("Message") var message: String?
    )

    class SendBoletoResponse (
        @SerializedName("SendBoletoResult") var sendBoletoResult: SendBoletoResult
    )

    init {
        this.parameters["UserId"] = userId
    }
}
