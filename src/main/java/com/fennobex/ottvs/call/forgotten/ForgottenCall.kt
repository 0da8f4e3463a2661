/*
 * Builds the /Forgotten request with a single Email parameter. The reply's Result code and Message
 * sit under ForgottenResult, and each stays null when its key is absent.
 */
package com.fennobex.ottvs.call.forgotten

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class ForgottenCall(email: String) : Call<ForgottenCall.ForgottenResponse>(ForgottenResponse::class.java) {
    override fun endpoint(): String = "/Forgotten"

    class ForgottenResponse {
        @SerializedName("ForgottenResult")
        var forgottenResult: ForgottenResult? = null
    }

    class ForgottenResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("Message")
        var message: String? = null
    }

    init {
        parameters["Email"] = email
    }
}
