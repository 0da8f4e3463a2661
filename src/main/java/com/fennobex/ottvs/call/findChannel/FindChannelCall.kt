/*
 * Asks for the channels at one channel location, with the location id as the only parameter. The
 * reply's FindChannelResult holds a Channels list and a Result code, both left null when the JSON
 * lacks those keys.
 */
package com.fennobex.ottvs.call.findChannel

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.Channel
import com.google.gson.annotations.SerializedName

class FindChannelCall(channelLocationId: Int) :
    Call<FindChannelCall.FindChannelResponse>(FindChannelResponse::class.java) {

    class FindChannelResponse {
        @SerializedName("FindChannelResult")
        var findChannelResult: FindChannelResult? = null
    }

    class FindChannelResult {
        @SerializedName("Channels")
        var channels: List<Channel>? = null

        @SerializedName("Result")
        var result: Int? = null
    }

    override fun endpoint(): String {
        return "/FindChannel"
    }

    init {
        parameters["ChannelLocationId"] = channelLocationId
    }
}
