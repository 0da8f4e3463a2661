/*
 * Supplies per-theme layout dimensions for banners, covers, landscape tiles, live events and
 * channel tiles. The global currentTheme selects one inner map of themeSizeMap, and size looks up
 * a SizeValue in that map, optionally multiplying it by the system display density. Both the theme
 * and the table live in the companion object, so all callers share them and a change to
 * currentTheme affects every later size call.
 */
package com.fennobex.encriptaThemeManager

import android.content.res.Resources

class ThemeManager {
    companion object {
        /**
         * Read by size on every call; stays PLAYPLUS_LIGHT until something reassigns it.
         */
        var currentTheme = Theme.PLAYPLUS_LIGHT
        /**
         * Maps each Theme to eleven SizeValue entries in unscaled units; every theme lists all
         * eleven keys, so a new Theme or SizeValue must be added to every inner map or size will
         * throw. The banner entry is width over height, e.g. 350.0/180.0 ≈ 1.944.
         */
        var themeSizeMap = hashMapOf(
            Theme.LIGHT to hashMapOf(
                Size.SizeValue.BANNER_ASPECT_RATIO to 350.0/180.0,
                Size.SizeValue.COVER_WIDTH to 100.0,
                Size.SizeValue.COVER_HEIGHT to 145.0,
                Size.SizeValue.LANDSCAPE_WIDTH to 254.0,
                Size.SizeValue.LANDSCAPE_HEIGHT to 145.0,
                Size.SizeValue.LIVE_EVENT_WIDTH to 192.0,
                Size.SizeValue.LIVE_EVENT_HEIGHT to 108.0,
                Size.SizeValue.CHANNEL_COVER_WIDTH to 100.0,
                Size.SizeValue.CHANNEL_COVER_HEIGHT to 145.0,
                Size.SizeValue.CHANNEL_LANDSCAPE_WIDTH to 179.0,
                Size.SizeValue.CHANNEL_LANDSCAPE_HEIGHT to 154.0

            ),
            Theme.DARK to hashMapOf(
                Size.SizeValue.BANNER_ASPECT_RATIO to 350.0/180.0,
                Size.SizeValue.COVER_WIDTH to 100.0,
                Size.SizeValue.COVER_HEIGHT to 145.0,
                Size.SizeValue.LANDSCAPE_WIDTH to 254.0,
                Size.SizeValue.LANDSCAPE_HEIGHT to 145.0,
                Size.SizeValue.LIVE_EVENT_WIDTH to 192.0,
                Size.SizeValue.LIVE_EVENT_HEIGHT to 108.0,
                Size.SizeValue.CHANNEL_COVER_WIDTH to 100.0,
                Size.SizeValue.CHANNEL_COVER_HEIGHT to 145.0,
                Size.SizeValue.CHANNEL_LANDSCAPE_WIDTH to 179.0,
                Size.SizeValue.CHANNEL_LANDSCAPE_HEIGHT to 154.0
            ),
            Theme.UNIVER_DARK to hashMapOf(
                Size.SizeValue.BANNER_ASPECT_RATIO to 350.0/180.0,
                Size.SizeValue.COVER_WIDTH to 107.0,
                Size.SizeValue.COVER_HEIGHT to 154.0,
                Size.SizeValue.LANDSCAPE_WIDTH to 192.0,
                Size.SizeValue.LANDSCAPE_HEIGHT to 108.0,
                Size.SizeValue.LIVE_EVENT_WIDTH to 192.0,
                Size.SizeValue.LIVE_EVENT_HEIGHT to 108.0,
                Size.SizeValue.CHANNEL_COVER_WIDTH to 107.0,
                Size.SizeValue.CHANNEL_COVER_HEIGHT to 154.0,
                Size.SizeValue.CHANNEL_LANDSCAPE_WIDTH to 192.0,
                Size.SizeValue.CHANNEL_LANDSCAPE_HEIGHT to 108.0
            ),
            Theme.PLAYPLUS_LIGHT to hashMapOf(
                Size.SizeValue.BANNER_ASPECT_RATIO to 1.973568281938326,
                Size.SizeValue.COVER_WIDTH to 114.0,
                Size.SizeValue.COVER_HEIGHT to 166.0,
                Size.SizeValue.LANDSCAPE_WIDTH to 179.0,
                Size.SizeValue.LANDSCAPE_HEIGHT to 154.0,
                Size.SizeValue.LIVE_EVENT_WIDTH to 192.0,
                Size.SizeValue.LIVE_EVENT_HEIGHT to 108.0,
                Size.SizeValue.CHANNEL_COVER_WIDTH to 114.0,
                Size.SizeValue.CHANNEL_COVER_HEIGHT to 166.0,
                Size.SizeValue.CHANNEL_LANDSCAPE_WIDTH to 179.0,
                Size.SizeValue.CHANNEL_LANDSCAPE_HEIGHT to 154.0
            ),
            Theme.PLAYPLUS_DARK to hashMapOf(
                Size.SizeValue.BANNER_ASPECT_RATIO to 1.973568281938326,
                Size.SizeValue.COVER_WIDTH to 114.0,
                Size.SizeValue.COVER_HEIGHT to 152.0,
                Size.SizeValue.LANDSCAPE_WIDTH to 179.0,
                Size.SizeValue.LANDSCAPE_HEIGHT to 154.0,
                Size.SizeValue.LIVE_EVENT_WIDTH to 192.0,
                Size.SizeValue.LIVE_EVENT_HEIGHT to 108.0,
                Size.SizeValue.CHANNEL_COVER_WIDTH to 114.0,
                Size.SizeValue.CHANNEL_COVER_HEIGHT to 152.0,
                Size.SizeValue.CHANNEL_LANDSCAPE_WIDTH to 179.0,
                Size.SizeValue.CHANNEL_LANDSCAPE_HEIGHT to 154.0
            )
        )
        // Returns the size for the current theme, scaled by the screen density when adjust is true.
        fun size(sizeValue: Size.SizeValue, adjust: Boolean = true): Double {
            // Density is read from the system-wide Resources rather than from an app Context; at a
            // density of 2.0 a PLAYPLUS_LIGHT COVER_WIDTH of 114.0 becomes 228.0.
            val scale = Resources.getSystem().displayMetrics.density
            // Both non-null assertions throw a NullPointerException when the theme has no inner
            // map or the inner map lacks the key.
            val value = themeSizeMap[currentTheme]!![sizeValue]!!

            // With adjust false the raw table value comes back unchanged, which fits entries such
            // as BANNER_ASPECT_RATIO that are ratios rather than lengths.
            if (adjust) return value * scale else return value
        }
    }
    class Size {
        /**
         * Keys of each inner map in themeSizeMap; each WIDTH/HEIGHT pair describes one element's
         * box.
         */
        enum class SizeValue {
            BANNER_ASPECT_RATIO, COVER_WIDTH, COVER_HEIGHT, LANDSCAPE_WIDTH, LANDSCAPE_HEIGHT,
            LIVE_EVENT_WIDTH, LIVE_EVENT_HEIGHT,
            CHANNEL_COVER_WIDTH, CHANNEL_COVER_HEIGHT, CHANNEL_LANDSCAPE_WIDTH, CHANNEL_LANDSCAPE_HEIGHT
        }
    }
    /**
     * Keys of themeSizeMap and the possible values of currentTheme.
     */
    enum class Theme {
        LIGHT, DARK, UNIVER_DARK, PLAYPLUS_LIGHT, PLAYPLUS_DARK
    }
}
