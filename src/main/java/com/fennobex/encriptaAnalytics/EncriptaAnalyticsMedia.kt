package com.fennobex.encriptaAnalytics

/**
 * The media an analytics event is about; length is its duration as the player reports it.
 */
class EncriptaAnalyticsMedia(val id: Int, val title: String?, val length: Int?)
