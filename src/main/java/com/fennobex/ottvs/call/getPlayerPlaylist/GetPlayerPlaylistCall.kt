/*
 * Gets the playlist around the media being played from "/GetPlayerPlaylist", sending "MediaId" and
 * "UserId"; the reply gives the current item plus lists of the next and previous ones.
 */
package com.fennobex.ottvs.call.getPlayerPlaylist

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.PlayerPlaylistItem
import com.google.gson.annotations.SerializedName

class GetPlayerPlaylistCall(currentMediaId: Int, userId: Int): Call<GetPlayerPlaylistCall.GetPlayerPlaylistResponse>(GetPlayerPlaylistResponse::class.java) {

    /**
     * Unlike the other response types here, these use constructor properties, and the wrapper and
     * result code are declared non-null while current, next and previous may be null.
     */
    class GetPlayerPlaylistResponse(
        @SerializedName("GetPlayerPlaylistResult")
        var getPlayerPlaylistResult: GetPlayerPlaylistResult
    )

    class GetPlayerPlaylistResult(
        @SerializedName("Result")
        var result: Int,
        @SerializedName("Current")
        var current: PlayerPlaylistItem?,
        @SerializedName("Next")
        var next: List<PlayerPlaylistItem>?,
        @SerializedName("Previous")
        var previous: List<PlayerPlaylistItem>?
    )

    init {
        parameters["MediaId"] = currentMediaId
        parameters["UserId"] = userId
    }

    override fun endpoint(): String {
        return "/GetPlayerPlaylist"
    }

}
