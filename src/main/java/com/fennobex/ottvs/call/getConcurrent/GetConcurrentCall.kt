/*
 * Builds a /GetConcurrent request for one user, optionally narrowed to a media item or a live
 * event. The init block fills the inherited parameters map, and the reply is read into
 * GetConcurrentResponse.
 */
package com.fennobex.ottvs.call.getConcurrent

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class GetConcurrentCall(userId: Int, mediaId: Int? = null, liveId: Int? = null) : Call<GetConcurrentCall.GetConcurrentResponse>(GetConcurrentResponse::class.java) {

    class GetConcurrentResponse(
        @SerializedName("GetConcurrentResult")
        var getConcurrentResult: GetConcurrentResult
    )

    class GetConcurrentResult(
        @SerializedName("Result")
        var result: Int,
        @SerializedName("Block")
        var block: Boolean?,
        @SerializedName("Max")
        var max: Int?
    )

    override fun endpoint(): String {
        return "/GetConcurrent"
    }

    init {
        parameters["UserId"] = userId
        // A null id is left out of the map rather than sent as null, so MediaId and LiveId may
        // each be present or absent.
        if (mediaId != null) parameters["MediaId"] = mediaId
        if (liveId != null) parameters["LiveId"] = liveId
    }

}
