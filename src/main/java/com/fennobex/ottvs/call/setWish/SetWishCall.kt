/*
 * Builds the /SetWish request. It fills the same MediaId, UserId and State keys as SetBestCall but
 * targets a different endpoint, and its reply is a single result code.
 */
package com.fennobex.ottvs.call.setWish

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class SetWishCall(userId: Int, profileId: String?, mediaId: Int, isFavorite: Boolean) : Call<SetWishCall.SetWishResponse>(SetWishResponse::class.java) {
    override fun endpoint(): String {
        return "/SetWish"
    }

    class SetWishResponse(@SerializedName("SetWishResult") var setWishResult: SetWishResult)
    class SetWishResult(@SerializedName("Result") var result: Int)

    init {
        parameters["MediaId"] = mediaId
        parameters["UserId"] = userId
        parameters["State"] = isFavorite

        /**
         * A null profileId leaves ProfileId out entirely rather than sending it as null.
         */
        if (profileId != null)
            parameters["ProfileId"] = profileId
    }
}
