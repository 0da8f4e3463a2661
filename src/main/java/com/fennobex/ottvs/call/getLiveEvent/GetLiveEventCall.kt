/*
 * Requests one live event by id from "/GetLiveEvent", storing the id in the inherited parameters
 * map under "LiveEventId"; the JSON reply maps onto GetLiveEventResponse, which wraps a result
 * code and the event.
 */
package com.fennobex.ottvs.call.getLiveEvent

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.LiveEvent
import com.google.gson.annotations.SerializedName

class GetLiveEventCall(liveEventId: Int): Call<GetLiveEventCall.GetLiveEventResponse>(GetLiveEventResponse::class.java) {

    init {
        parameters["LiveEventId"] = liveEventId
    }

    override fun endpoint(): String = "/GetLiveEvent"

    class GetLiveEventResponse {
        @SerializedName("GetLiveEventResult")
        var getLiveEventResult: GetLiveEventResult? = null
    }

    /**
     * Either field stays null when its key is missing from the reply, so callers must check both
     * before use.
     */
    class GetLiveEventResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("LiveEvent")
        var liveEvent: LiveEvent? = null
    }

}
