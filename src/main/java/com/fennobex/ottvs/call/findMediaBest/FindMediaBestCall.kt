/*
 * Sends the query's map to /FindMediaBest. The reply has the same FindMediaResult shape as
 * /FindMedia, found under the FindMediaBestResult key, so pages and Movies read alike.
 */
package com.fennobex.ottvs.call.findMediaBest

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.call.findMedia.FindMediaCall
import com.fennobex.ottvs.models.query.Query
import com.google.gson.annotations.SerializedName

/**
 * The user's favorites.
 */
class FindMediaBestCall(query: Query) : Call<FindMediaBestCall.FindMediaBestResponse>(FindMediaBestResponse::class.java) {
    override fun endpoint(): String = "/FindMediaBest"

    class FindMediaBestResponse {
        @SerializedName("FindMediaBestResult")
        var findMediaBestResult: FindMediaCall.FindMediaResult? = null
    }

    init {
        parameters = query.build()
    }
}
