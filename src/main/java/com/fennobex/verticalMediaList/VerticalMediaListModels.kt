/*
 * Holds the section display model and the enums that map a section's numeric style and type codes
 * to named cases.
 */
package com.fennobex.verticalMediaList

class VerticalMediaListModels {
    class SectionViewModel(
        val id: Int,
        val name: String?,
        val style: SectionStyle?,
        val type: SectionType?
    ) {
        /**
         * Type codes are distinct powers of two. from matches one exact code only, so a sum such
         * as 3 returns null.
         */
        enum class SectionType(val value: Int) {
            LIBRARY(1),
            GENRE(2),
            BANNER(4),
            LIVE(8),
            CHANNEL(16),
            PROGRAMMING_GUIDE(32);
            companion object {
                fun from(value: Int): SectionType? {
                    for (type in values()) {
                        if (type.value == value) {
                            return type
                        }
                    }
                    return null
                }
            }
        }

        /**
         * Style codes run from 1 to 4, and from returns null for any other number.
         */
        enum class SectionStyle(val value: Int) {
            PORTRAIT(1),
            DARK_PORTRAIT(2),
            LANDSCAPE(3),
            BANNER(4);
            companion object {
                fun from(value: Int): SectionStyle? {
                    for (style in values()) {
                        if (style.value == value) {
                            return style
                        }
                    }
                    return null
                }
            }
        }
    }
}
