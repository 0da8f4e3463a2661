/*
 * Lets the Application expose its analytics instance, or null when it has none.
 */
package com.fennobex.encriptaAnalytics

/**
 * Implemented by the Application that provides analytics; EncriptaAnalytics.injectFrom reads it.
 */
interface EncriptaAnalyticsProvider {
    val encriptaAnalytics: EncriptaAnalytics?
}
