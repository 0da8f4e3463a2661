/*
 * Display models for a live event list cell. A section carries its name, style and type, and each
 * event carries its start hour, images and on-air flag. The style and type enums map integer codes
 * to cases.
 */
package com.fennobex.encriptaComponents.liveEventListRecyclerViewItem

class LiveEventListRecyclerViewItemModels {
    class SectionViewModel(val id: Int, val name: String?, val style: SectionStyle?, val type: SectionType?) {
        enum class SectionStyle(val value: Int) {
            PORTRAIT(1),
            DARK_PORTRAIT(2),
            LANDSCAPE(3),
            BANNER(4);

            companion object {
                /**
                 * Exact match only: from(3) gives LANDSCAPE, and from(5) gives null.
                 */
                fun from(value: Int): SectionStyle? = SectionStyle.values().firstOrNull { it.value == value }
            }
        }

        /**
         * Codes are powers of two, but from matches single values only, so a combined code such as
         * 3 gives null.
         */
        enum class SectionType(val value: Int) {
            LIBRARY(1),
            GENRE(2),
            BANNER(4),
            LIVE(8),
            CHANNEL(16),
            PROGRAMMING_GUIDE(32);

            companion object {
                fun from(value: Int): SectionType? = SectionType.values().firstOrNull { it.value == value }
            }
        }
    }

    /**
     * initialHour is already formatted as HH:mm text, and isCurrentlyOn is computed when the model
     * is built.
     */
    class LiveEventViewModel(
            val id: Int,
            val initialHour: String?,
            val backgroundImageURL: String?,
            val thumbLandscape: String?,
            val isCurrentlyOn: Boolean?)
}
