/*
 * Builds the /SetRating request: init puts the media id, user id and rating into the inherited
 * parameters map, and the reply maps to a single Result code.
 */
package com.fennobex.ottvs.call.setRating

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class SetRatingCall(
        userId: Int,
        mediaId: Int,
        rating: Double
) : Call<SetRatingCall.SetRatingResponse>(SetRatingResponse::class.java) {
    override fun endpoint(): String {
        return "/SetRating"
    }

    class SetRatingResponse(@SerializedName("SetRatingResult") var setRatingResult: SetRatingResult)
    class SetRatingResult(@SerializedName("Result") var result: Int)

    init {


        parameters["MediaId"] = mediaId
        parameters["UserId"] = userId
        /**
         * The rating is stored as a Double under the key Value.
         */
        parameters["Value"] = rating

    }
}
