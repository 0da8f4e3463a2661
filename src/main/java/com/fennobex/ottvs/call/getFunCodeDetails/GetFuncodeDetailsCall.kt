/*
 * Asks /GetFuncodeDetails about a gift code for a user, sending UserId and GiftCode. The reply
 * holds a Result code, a Message and FuncodeDetails, each null when its key is absent.
 */
package com.fennobex.ottvs.call.getFunCodeDetails

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.FuncodeDetails
import com.google.gson.annotations.SerializedName

class GetFuncodeDetailsCall(userId: Int, giftCode: String) : Call<GetFuncodeDetailsCall.GetFuncodeDetailsResponse>(GetFuncodeDetailsResponse::class.java) {
    override fun endpoint(): String = "/GetFuncodeDetails"

    class GetFuncodeDetailsResponse {
        @SerializedName("GetFuncodeDetailsResult")
        var getFuncodeDetailsResult: GetFuncodeDetailsResult? = null
    }

    class GetFuncodeDetailsResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("Message")
        var message: String? = null
        @SerializedName("FuncodeDetails")
        var funcodeDetails: FuncodeDetails? = null
    }

    init {
        // UserId goes in as an Int and GiftCode as a String, so the map holds mixed value types.
        parameters["UserId"] = userId
        parameters["GiftCode"] = giftCode
    }
}
