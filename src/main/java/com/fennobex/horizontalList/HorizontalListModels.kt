/*
 * Plain data holders that the horizontal list view model builds from sections and live events,
 * with enums that turn raw integer codes into named styles and types.
 */
package com.fennobex.horizontalList

class HorizontalListModels {

    class SectionViewModel(
        val id: Int,
        val name: String?,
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
                 * Returns null when no entry has the value, for example 5.
                 */
                fun from(value: Int) = values().firstOrNull { it.value == value }
            }
        }

        enum class SectionType(val value: Int) {
            LIBRARY(1),
            GENRE(2),
            BANNER(4),
            LIVE(8),
            CHANNEL(16),
            PROGRAMMING_GUIDE(32);

            companion object {
                /**
                 * Only exact codes match. Although the values are powers of two, a combined code
                 * such as 3 returns null, not LIBRARY or GENRE.
                 */
                fun from(value: Int) = values().firstOrNull { it.value == value }
            }
        }
    }

    class LiveEventViewModel(val id: Int, val name: String?, val planTier: Int?)
}
