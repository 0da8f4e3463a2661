/*
 * Requests /GetLivesByLocation with one LiveLocationId and reads the Result code and the list of
 * live events from under GetLivesByLocationResult.
 */
package com.fennobex.ottvs.call.getLiveByLocation

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.LiveEvent
import com.google.gson.annotations.SerializedName

class GetLivesByLocationCall(liveLocationId: Int) : Call<GetLivesByLocationCall.GetLivesByLocationResponse>(GetLivesByLocationResponse::class.java) {
    override fun endpoint(): String = "/GetLivesByLocation"

    class GetLivesByLocationResponse {
        @SerializedName("GetLivesByLocationResult")
        var getLivesByLocationResult: GetLivesByLocationResult? = null
    }

    class GetLivesByLocationResult {
        @SerializedName("Result")
        var result: Int? = null
        /**
         * This key is lowercase, unlike the others. Gson matches names case-sensitively, so it
         * must equal the JSON key exactly.
         */
        @SerializedName("liveEvents")
        var liveEvents: List<LiveEvent>? = null
    }

    init {
        parameters["LiveLocationId"] = liveLocationId
    }
}
