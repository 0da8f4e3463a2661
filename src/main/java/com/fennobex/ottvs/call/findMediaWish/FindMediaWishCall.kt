/*
 * Sends the query's map to /FindMediaWish. The page comes back as a FindMediaResult under the
 * FindMediaWishResult key, read exactly as a /FindMedia page.
 */
package com.fennobex.ottvs.call.findMediaWish

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.call.findMedia.FindMediaCall
import com.fennobex.ottvs.models.query.Query
import com.google.gson.annotations.SerializedName

/**
 * The user's "watch later" list.
 */
class FindMediaWishCall(query: Query) : Call<FindMediaWishCall.FindMediaWishResponse>(FindMediaWishResponse::class.java) {
    override fun endpoint(): String = "/FindMediaWish"

    class FindMediaWishResponse {
        @SerializedName("FindMediaWishResult")
        var findMediaWishResult: FindMediaCall.FindMediaResult? = null
    }

    init {
        parameters = query.build()
    }
}
