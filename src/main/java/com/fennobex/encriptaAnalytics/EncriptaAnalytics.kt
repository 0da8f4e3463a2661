/*
 * Declares hooks for analytics events: screen setup, page views, player entry and exit for media
 * and live content, and a family of tap events. Every method has an empty default body, so an
 * implementation overrides only the events it records. The implementation is taken from the
 * running Application when that Application implements EncriptaAnalyticsProvider.
 */
package com.fennobex.encriptaAnalytics

import android.app.Application
import android.content.Context

interface EncriptaAnalytics {
    companion object {
        /**
         * The safe cast makes an Application that is not a provider yield null instead of
         * throwing, so callers must handle a missing analytics instance.
         */
        fun injectFrom(application: Application): EncriptaAnalytics? {
            return (application as? EncriptaAnalyticsProvider)?.encriptaAnalytics
        }
    }

    /**
     * The container is typed Any, so any screen object can be passed. By default the call does
     * nothing.
     */
    fun setupForContainer(container: Any, context: Context) {}

    fun pageViewForContainerClass(containerClass: Class<*>, context: Context) {}

    fun pageViewForMedia(media: EncriptaAnalyticsMedia, context: Context) {}

    fun playerEnterForMedia(media: EncriptaAnalyticsMedia, context: Context) {}

    /**
     * This is the only player-exit hook that carries a time value. Live-event exits pass none.
     */
    fun playerExitForMediaAtTime(media: EncriptaAnalyticsMedia, time: Int, context: Context) {}

    fun playerEnterForLiveEvent(liveEvent: EncriptaAnalyticsLiveContent, context: Context) {}

    fun playerExitForLiveEvent(liveEvent: EncriptaAnalyticsLiveContent, context: Context) {}

    /**
     * Each tap hook shares the same target string plus integer type signature.
     */
    fun bannerTapped(target: String, type: Int, context: Context) {}

    fun mediaTapped(target: String, type: Int, context: Context) {}

    fun channelTapped(target: String, type: Int, context: Context) {}

    fun liveTapped(target: String, type: Int, context: Context) {}

    fun signInTapped(target: String, type: Int, context: Context) {}

    fun signOutTapped(target: String, type: Int, context: Context) {}

    fun favoriteTapped(target: String, type: Int, context: Context) {}

    fun watchTapped(target: String, type: Int, context: Context) {}

    fun rentTapped(target: String, type: Int, context: Context) {}

    fun purchaseTapped(target: String, type: Int, context: Context) {}

    fun shareTapped(target: String, type: Int, context: Context) {}
}
