/*
 * PlayDetails holds a media item's last playback position and play status, read by Gson from the
 * keys in its SerializedName annotations.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class PlayDetails(
    @SerializedName("LastPosition") var lastPosition: Int?,
    @SerializedName("Status") val status: PlayDetailStatus?
) {
    /**
     * Gson matches the JSON number to the SerializedName string, and rawValue repeats it. A number
     * that is not listed becomes null.
     */
    enum class PlayDetailStatus(val rawValue: Int) {
        @SerializedName("0")
        NEVER_ACQUIRED(0),
        @SerializedName("1")
        CAN_PLAY(1),
        @SerializedName("2")
        ALREADY_PLAYED(2),
        @SerializedName("3")
        CAN_PLAY_AND_HAS_BEEN_PLAYED_ON_THIS_DEVICE(3)
    }
}
