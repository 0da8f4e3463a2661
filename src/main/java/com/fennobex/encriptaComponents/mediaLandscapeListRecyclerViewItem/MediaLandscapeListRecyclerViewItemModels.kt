/*
 * Holds the plain models for a media list: media items, sections, and the enums that label them.
 * Each enum value is a distinct power of two. The section enums have a from lookup that turns a
 * raw int back into a constant, and MediaType has none.
 */
package com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem

class MediaLandscapeListRecyclerViewItemModels {

    /**
     * Raw values run 1, 2, 4, 8 and 16.
     */
    enum class MediaType(val rawValue: Int) {
        BOX(1),
        VOLUME(2),
        EPISODE(4),
        MOVIE(8),
        CLIP(16)
    }

    /**
     * This is a plain class rather than a data class, so == compares identity and not field
     * values.
     */
    class MediaViewModel (
        val id: Int,
        val name: String?,
        val coverImageURL: String?,
        val serieName: String?,
        val seasonName: String?,
        val episodeName: String?,
        val backgroundImageURLs: List<String>?,
        val planTier: Int?,
        val type: MediaType?) {
    }

    class SectionViewModel(val id: Int, val name: String?, val imageURL: String?, val style: SectionStyle?, val type: SectionType?) {

        enum class SectionStyle(val value: Int) {
            PORTRAIT(1),
            /**
             * The shifts give 2, 4 and 8.
             */
            DARK_PORTRAIT(1.shl(1)),
            LANDSCAPE(1.shl(2)),
            BANNER(1.shl(3));

            companion object {
                /**
                 * Only an exact match is found, so from(3) returns null even though 3 is PORTRAIT
                 * plus DARK_PORTRAIT.
                 */
                public fun from(value: Int): SectionStyle? {
                    return values().firstOrNull { it.value == value }
                }
            }
        }

        enum class SectionType(val value: Int) {
            LIBRARY(1),
            /**
             * The shifts give 2 through 32.
             */
            GENRE(1.shl(1)),
            BANNER(1.shl(2)),
            LIVE(1.shl(3)),
            CHANNEL(1.shl(4)),
            PROGRAMMING_GUIDE(1.shl(5));

            companion object {
                public fun from(value: Int): SectionType? {
                    return values().firstOrNull { it.value == value }
                }
            }
        }
    }
}
