/*
 * Builds the /SetBest request, which sends a media item's state for a user, and maps the reply to
 * a single result code.
 */
package com.fennobex.ottvs.call.setBest

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class SetBestCall(
        userId: Int,
        profileId: String?,
        mediaId: Int,
        isFavorite: Boolean
) : Call<SetBestCall.SetBestResponse>(SetBestResponse::class.java) {
    override fun endpoint(): String {
        return "/SetBest"
    }

    class SetBestResponse(@SerializedName("SetBestResult") var setBestResult: SetBestResult)
    class SetBestResult(@SerializedName("Result") var result: Int)

    init {


        parameters["MediaId"] = mediaId
        parameters["UserId"] = userId
        parameters["State"] = isFavorite

        /**
         * ProfileId is only added when given, so a null profile leaves the key out of the map
         * instead of storing null.
         */
        if (profileId != null)
            parameters["ProfileId"] = profileId
    }
}
