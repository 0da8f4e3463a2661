/*
 * Describes the /FindMedia request and the Gson shape of its reply. The query's built map becomes
 * the parameters, and the reply nests a FindMediaResult under the FindMediaResult key. Every field
 * defaults to null, so a key missing from the JSON stays null.
 */
package com.fennobex.ottvs.call.findMedia

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.Media
import com.fennobex.ottvs.models.query.Query
import com.google.gson.annotations.SerializedName

class FindMediaCall(query: Query) : Call<FindMediaCall.FindMediaResponse>(FindMediaResponse::class.java) {
    override fun endpoint(): String = "/FindMedia"

    class FindMediaResponse {
        @SerializedName("FindMediaResult")
        var findMediaResult: FindMediaResult? = null
    }

    /**
     * One page of medias. A single media asked with child paging carries its page of children in
     * Childs, and TotalChildPages counts those pages.
     */
    class FindMediaResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("Message")
        var message: String? = null
        @SerializedName("Movies")
        var movies: List<Media>? = null
        @SerializedName("TotalPages")
        var totalPages: Int? = null
        @SerializedName("TotalChildPages")
        var totalChildPages: Int? = null
    }

    init {
        // This assignment replaces the whole parameter map with query.build(), so no earlier entry
        // in parameters survives it.
        parameters = query.build()
    }
}
