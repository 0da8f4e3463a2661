package com.fennobex.encriptaAnalytics

/**
 * The live event an analytics event is about.
 */
class EncriptaAnalyticsLiveContent(val id: Int, val title: String?)
