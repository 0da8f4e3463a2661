/*
 * Sends a request to the /FindLiveGroup endpoint with no parameters of its own. Call is given the
 * response class, so the JSON reply maps onto the nested classes through Gson SerializedName keys.
 */
package com.fennobex.ottvs.call.findLiveGroup

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.LiveGroup
import com.google.gson.annotations.SerializedName

class FindLiveGroupCall : Call<FindLiveGroupCall.FindLiveGroupResponse>(FindLiveGroupResponse::class.java) {

    class FindLiveGroupResponse {
        @SerializedName("FindLiveGroupResult")
        var findLiveGroupResult: FindLiveGroupResult? = null
    }

    class FindLiveGroupResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("liveGroups")
        var liveGroups: List<LiveGroup>? = null
    }

    override fun endpoint(): String {
        return "/FindLiveGroup"
    }

}
