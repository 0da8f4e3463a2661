/*
 * Marks a screen whose analytics instance can be assigned after it is created.
 */
package com.fennobex.encriptaAnalytics

/**
 * A screen that reports analytics through the EncriptaAnalytics it holds (null when none is
 * provided).
 */
interface EncriptaAnalyticsView {
    var encriptaAnalytics: EncriptaAnalytics?
}
