/*
 * Fetches the ad data for one media item from "/GetMediaAd", sending the id as the string
 * parameter "MediaId" and reading back a result code with a MediaAds object.
 */
package com.fennobex.ottvs.call.getMediaAd

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.MediaAds
import com.google.gson.annotations.SerializedName

class GetMediaAd(mediaId: String): Call<GetMediaAd.GetMediaAdResponse>(GetMediaAdResponse::class.java) {
    init {
        parameters["MediaId"] = mediaId
    }
    override fun endpoint(): String {
        return "/GetMediaAd"
    }

    class GetMediaAdResponse {
        @SerializedName("GetMediaAdResult")
        var getMediaAdResult: GetMediaAdResult? = null
    }

    /**
     * Both fields are nullable and stay null if the reply omits their keys.
     */
    class GetMediaAdResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("MediaAds")
        var mediaAds: MediaAds? = null
    }
}
