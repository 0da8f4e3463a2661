/*
 * Holds the display models for a section and its channels, with int-backed enums for section style
 * and type.
 */
package com.fennobex.encriptaComponents.channelListRecyclerViewItem

class ChannelListRecyclerViewItemModels {
    class SectionViewModel (
        val id: Int,
        val name: String?,
        val imageURL: String?,
        val style: SectionStyle?,
        val type: SectionType?
    ) {
        enum class SectionStyle(val value: Int) {
            PORTRAIT(1),
            DARK_PORTRAIT(2),
            LANDSCAPE(3),
            BANNER(4);

            companion object {
                /**
                 * Values that match no style give null, so from(5) returns null.
                 */
                fun from(value: Int): SectionStyle? =
                    values().firstOrNull { it.value == value }
            }
        }

        /**
         * The values are powers of two, but from matches one exact value only, so from(3) returns
         * null rather than LIBRARY plus GENRE.
         */
        enum class SectionType(val value: Int) {
            LIBRARY(1),
            GENRE(2),
            BANNER(4),
            LIVE(8),
            CHANNEL(16),
            PROGRAMMING_GUIDE(32);

            companion object {
                fun from(value: Int): SectionType? = values().find { it.value == value }
            }
        }
    }

    /**
     * Channel VM
     */
    class ChannelViewModel(
        val id: Int,
        val name: String,
        val imageURL: String?
    )
}
