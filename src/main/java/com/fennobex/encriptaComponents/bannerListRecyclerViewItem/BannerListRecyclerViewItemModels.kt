/*
 * Models one banner in the banner list: its id, display name, image URL, an optional content type,
 * and an optional target id or unique name. ContentType codes are distinct powers of two. Gson
 * reads and writes each constant under its quoted code rather than its name, while from() converts
 * a raw integer.
 */
package com.fennobex.encriptaComponents.bannerListRecyclerViewItem

import com.google.gson.annotations.SerializedName

class BannerListRecyclerViewItemModels {
    class BannerViewModel(
        val id: Int,
        val name: String,
        val imageURL: String,
        val contentType: ContentType?,
        val targetId: Int?,
        val uniqueName: String?
    ) {
        /**
         * The first four codes match the values used by MediaType.
         */
        enum class ContentType(val value: Int) {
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
            SECTION(2048);

            companion object {
                /**
                 * Only exact listed codes map, so from(512) gives CHANNEL while from(3) or from(0)
                 * gives null.
                 */
                fun from(value: Int): ContentType? {
                    return when (value) {
                        1 -> BOX
                        2 -> VOLUME
                        4 -> EPISODE
                        8 -> MOVIE
                        16 -> CLIP
                        128 -> LIVE
                        256 -> LIVE_GRID
                        512 -> CHANNEL
                        1024 -> URL
                        2048 -> SECTION
                        else -> null
                    }
                }
            }
        }
    }
}
