/*
 * Queries /CheckUserPendingInfo for encUserId, which is sent as EncUserID. The reply maps by
 * SerializedName onto a wrapper whose result field is declared non-null and holds a nullable code
 * and message.
 */
package com.fennobex.ottvs.call.checkUserPendingInfo

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class CheckUserPendingInfoCall(encUserId: String) : Call<CheckUserPendingInfoCall.CheckUserPendingInfoResponse>(CheckUserPendingInfoResponse::class.java) {
    override fun endpoint(): String = "/CheckUserPendingInfo"

    class CheckUserPendingInfoResponse(
        @SerializedName("CheckUserPendingInfoResult") var checkUserPendingInfoResult: CheckUserPendingInfoResult
    )

    class CheckUserPendingInfoResult(
        @SerializedName("Result") var result: Int?,
        @SerializedName("Message") var message: String?
    )

    init {
        parameters["EncUserID"] = encUserId
    }
}
