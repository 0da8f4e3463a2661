/*
 * Plain data for media lists: media items, and sections whose style and type come from integer
 * codes through enum lookups.
 */
package com.fennobex.encriptaComponents.mediaListRecyclerViewItem

class MediaListRecyclerViewItemModels {
    class MediaViewModel(
        val id: Int,
        val name: String?,
        val coverImageURL: String?,
        val backgroundImageURL: String?,
        val description: String?,
        val planTier: Int?
    )

    class SectionViewModel(
        val id: Int,
        val name: String?,
        val imageURL: String?,
        val style: SectionStyle?,
        val type: SectionType?
    ) {
        enum class SectionStyle(val value: Int) {
            PORTRAIT(1), DARK_PORTRAIT(2), LANDSCAPE(3), BANNER(4);

            companion object {
                /**
                 * Returns null for a code with no matching entry, such as 5.
                 */
                fun from(findValue: Int): SectionStyle? =
                    values().find { it.value == findValue }
            }
        }

        enum class SectionType(val value: Int) {
            /**
             * Codes are powers of two, but from matches single values only, so a combined code
             * such as 3 gives null.
             */
            LIBRARY(1), GENRE(2), BANNER(4), LIVE(8), CHANNEL(16), PROGRAMMING_GUIDE(32);

            companion object {
                fun from(findValue: Int): SectionType? =
                    values().find { it.value == findValue }
            }
        }
    }
}
