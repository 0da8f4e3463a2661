/*
 * Gson model of a banner, where every field but id is nullable with a null default and the content
 * type is read from a numeric code through the nested enum.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class Banner(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("BannerLocationId")
    val bannerLocationId: Int? = null,
    @SerializedName("ImageURL")
    val imageURL: String? = null,
    @SerializedName("ImageURLP")
    val imageURLP: String? = null,
    @SerializedName("MediaId")
    val targetId: Int? = null,
    @SerializedName("ContentType")
    val contentType: ContentType? = null,
    @SerializedName("Position")
    val position: Int? = null,
    @SerializedName("Status")
    val status: Int? = null,
    @SerializedName("UniqueName")
    val uniqueName: String? = null
) {
    enum class ContentType(val value: Int) {
        /**
         * Gson matches the JSON value against these names, so each code arrives as the string form
         * of its number; the codes are distinct powers of two, which the value field repeats.
         */
        @SerializedName("1")
        BOX(1),
        @SerializedName("2")
        VOLUME(2),
        @SerializedName("4")
        EPISODE(4),
        @SerializedName("8")
        MOVIE(8),
        @SerializedName("16")
        CLIP(16),
        @SerializedName("128")
        LIVE(128),
        @SerializedName("256")
        LIVE_GRID(256),
        @SerializedName("512")
        CHANNEL(512),
        @SerializedName("1024")
        URL(1024),
        @SerializedName("2048")
        SECTION(2048)
    }
}
