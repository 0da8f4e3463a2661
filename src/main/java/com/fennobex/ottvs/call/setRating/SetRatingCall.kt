package com.fennobex.ottvs.call.setRating

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class SetRatingCall(
        userId: Int,
        mediaId: Int,
        rating: Double
) : Call<SetRatingCall.SetBestResponse>(SetBestResponse::class.java) {
    override fun endpoint(): String {
        return "/SetRating"
    }

    /**
     * Despite its name, this response class reads the SetRatingResult key, not SetBestResult.
     */
    class SetBestResponse(@SerializedName("SetRatingResult") var setRatingResult: SetRatingResult)
    class SetRatingResult(@SerializedName("Result") var result: Int)

    init {


        parameters["MediaId"] = mediaId
        parameters["UserId"] = userId
        /**
         * The rating goes out as Value.
         */
        parameters["Value"] = rating

    }
}
