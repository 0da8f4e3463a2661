/*
 * Fetches live event grids for a state and an optional live group. The reply's
 * FindLiveGridByGroupResult holds the grid list and a Result code.
 */
package com.fennobex.ottvs.call.findLiveGridByGroup

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.LiveEventGrid
import com.google.gson.annotations.SerializedName

class FindLiveGridByGroupCall(liveGroupId: Int?, state: String?) : Call<FindLiveGridByGroupCall.FindLiveGridByGroupResponse>(
    FindLiveGridByGroupResponse::class.java) {

    class FindLiveGridByGroupResponse {
        @SerializedName("FindLiveGridByGroupResult")
        var findLiveGridByGroupResult: FindLiveGridByGroupResult? = null
    }

    class FindLiveGridByGroupResult {
        /**
         * This key is matched case-sensitively in lower camel case, unlike the capitalised keys
         * beside it.
         */
        @SerializedName("liveEventGrids")
        var liveEventGrids: List<LiveEventGrid>? = null

        @SerializedName("Result")
        var result: Int? = null
    }

    override fun endpoint(): String {
        return "/FindLiveGridByGroup"
    }

    init {
        // A null state is sent as "SP". A null liveGroupId sends no LiveGroupId key at all.
        parameters["State"] = state ?: "SP"

        if (liveGroupId != null) {
            parameters["LiveGroupId"] = liveGroupId
        }
    }
}
