/*
 * One history entry: a media, its name, and a licence that carries only a server message. Every
 * field is optional, so a missing key leaves it null.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class HistoryItem(
    @SerializedName("Media") val media: Media?,
    @SerializedName("MediaName") val mediaName: String?,
    @SerializedName("License") val license: License?
) {
    class License(
        @SerializedName("Message") val message: String?
    )
}
