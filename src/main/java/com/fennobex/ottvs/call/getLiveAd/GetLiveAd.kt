/*
 * Builds a /GetLiveAd request for one live event; the init block puts the event id into the
 * inherited parameters map. The reply's GetLiveAdResult holds a result code and the event's
 * MediaAds.
 */
package com.fennobex.ottvs.call.getLiveAd

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.MediaAds
import com.google.gson.annotations.SerializedName

class GetLiveAd(liveEventId: String) : Call<GetLiveAd.GetLiveAdResponse>(GetLiveAdResponse::class.java) {

    class GetLiveAdResponse {
        @SerializedName("GetLiveAdResult")
        var getLiveAdResult: GetLiveAdResult? = null
    }

    class GetLiveAdResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("MediaAds")
        var mediaAds: MediaAds? = null
    }

    override fun endpoint(): String {
        return "/GetLiveAd"
    }

    init {
        parameters["LiveEventId"] = liveEventId
    }

}
