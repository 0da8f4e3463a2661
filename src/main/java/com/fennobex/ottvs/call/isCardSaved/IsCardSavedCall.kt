/*
 * Asks /IsCardSaved whether a user has a card on file, sending the encrypted user id. The answer
 * comes back as Result, Message and a masked card number.
 */
package com.fennobex.ottvs.call.isCardSaved

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class IsCardSavedCall(encUserId: String) : Call<IsCardSavedCall.IsCardSavedResponse>(IsCardSavedResponse::class.java) {
    override fun endpoint(): String = "/IsCardSaved"

    class IsCardSavedResponse {
        @SerializedName("IsCardSavedResult")
        var isCardSavedResult: IsCardSavedResult? = null
    }

    /**
     * CardNumberMasked is null when the user has no saved card.
     */
    class IsCardSavedResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("Message")
        var message: String? = null
        @SerializedName("CardNumberMasked")
        var cardNumberMasked: String? = null
    }

    init {
        // The key is spelled EncUserID with a capital ID, unlike the UserId key that other calls
        // send.
        parameters["EncUserID"] = encUserId
    }
}
