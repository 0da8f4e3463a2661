/*
 * Names the three sources a vertical media list can take its items from, each with a numeric code.
 */
package com.fennobex.verticalMediaList

enum class VerticalMediaListSource(val rawValue: Int) {
    SECTION(1),
    RELATED_TO(2),
    SEARCH(3);
    companion object {
        /**
         * Searches the cases in order and returns null for any code other than 1, 2 or 3.
         */
        fun fromRawValue(rawValue: Int): VerticalMediaListSource? {
            for (item in values()) {
                if (item.rawValue == rawValue) {
                    return item
                }
            }
            return null
        }
    }
}
