/*
 * Sends the user's id to the "/UpdateTermsContract" endpoint. It describes the reply, whose
 * UpdateTermsContractResult holds a Message and a numeric Result.
 */
package com.fennobex.ottvs.call.updateTermsContract

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class UpdateTermsContractCall(userId: Int) : Call<UpdateTermsContractCall.UpdateTermsContractResponse>(UpdateTermsContractResponse::class.java) {
    override fun endpoint(): String {
        return "/UpdateTermsContract"
    }

    /**
     * Every field defaults to null, so a reply missing a key leaves that field null.
     */
    class UpdateTermsContractResponse {
        @SerializedName("UpdateTermsContractResult")
        var updateTermsContractResult: UpdateTermsContractCallResult? = null
    }

    class UpdateTermsContractCallResult {
        @SerializedName("Message")
        var message: String? = null
        @SerializedName("Result")
        var result: Int? = null
    }

    init {
        parameters["UserId"] = userId
    }
}
