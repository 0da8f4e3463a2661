/*
 * Plain models for a channel section and its channels. Enums map integer codes to section styles
 * and types.
 */
package com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem

class ChannelLandscapeListRecyclerViewItemModels {
    class SectionViewModel(val id: Int,
                      val name: String?,
                      val imageURL: String?,
                      val style: SectionStyle?,
                      val type: SectionType?
    ) {

        public enum class SectionStyle(val value: Int) {
            PORTRAIT(1),
            DARK_PORTRAIT(2),
            LANDSCAPE(3),
            BANNER(4);
            companion object {
                /**
                 * A linear search over the constants. An unknown code such as 5 gives null instead
                 * of throwing.
                 */
                fun from(value: Int): SectionStyle? = SectionStyle.values().find{it.value == value}
            }
        }

        /**
         * Type codes are powers of two from 1 to 32, while style codes run from 1 to 4. from(3) on
         * types therefore returns null.
         */
        public enum class SectionType(val value: Int) {
            LIBRARY(1),
            GENRE(2),
            BANNER(4),
            LIVE(8),
            CHANNEL(16),
            PROGRAMMING_GUIDE(32);

            companion object {
                fun from(value: Int) = SectionType.values().find { it.value == value }
            }
        }
    }

    class ChannelViewModel(val id: Int, val name: String, val imageURL: String?) {
    }
}
