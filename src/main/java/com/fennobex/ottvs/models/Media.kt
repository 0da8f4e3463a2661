/*
 * Media is a catalog item that Gson builds from the JSON keys named in its SerializedName
 * annotations. Children hold nested Media of the same shape, so a whole tree of items comes from
 * one parse. Images, metadata, file, series, playback and price details are nullable parts and
 * stay null when their key is absent.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class Media (
    @SerializedName("Id") val id: Int,
    @SerializedName("FullTitle") val fullTitle: String?,
    @SerializedName("ParentId") var parentId: Int?,
    @SerializedName("Type") var type: MediaType?,
    @SerializedName("Childs") var children: List<Media>?,
    @SerializedName("Images") val images: List<MediaImage>?,
    @SerializedName("Metadata") val metadata: Metadata?,
    @SerializedName("Smooth") val smooth: Smooth?,
    @SerializedName("FileInfo") var fileInfo: FileInfo?,
    @SerializedName("SerieInfo") var serieInfo: SerieInfo?,
    @SerializedName("PlayDetails") var playDetails: PlayDetails?,
    @SerializedName("IsBest") var isFavorite: Boolean?,
    @SerializedName("IsWish") var isInWatchLater: Boolean?,
    @SerializedName("Price") var price: Price?,
) {
    /**
     * Gson matches the JSON number to a constant through its SerializedName string, and rawValue
     * repeats that number. The values are distinct powers of two, for example 8 for MOVIE, and a
     * number that is not listed leaves type null.
     */
    enum class MediaType(val rawValue: Int) {
        @SerializedName("1")
        BOX(1),
        @SerializedName("2")
        VOLUME(2),
        @SerializedName("4")
        EPISODE(4),
        @SerializedName("8")
        MOVIE(8),
        @SerializedName("16")
        CLIP(16)
    }

    class MediaImage(
        @SerializedName("Url") val url: String?,
        @SerializedName("TypeId") val typeId: Int?,
    )
}
