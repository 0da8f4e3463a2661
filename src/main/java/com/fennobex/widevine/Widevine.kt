/*
 * Keeps which licence-proxy environment is in use. Each environment builds its base URL on demand,
 * and only one is defined.
 */
package com.fennobex.widevine

/**
 * The Widevine licence proxy. baseURL is a format with two %s: the encrypted user id, then the
 * encrypted device id (both hex).
 */
object Widevine {
    enum class Environment(private val url: String) {
        PRODUCTION("https://widevine.example/proxy?user=%s&device=%s");

        /** The system property `widevine.baseURL` points the licence requests at another server, such as a local stand-in. */
        val baseURL: String get() = System.getProperty("widevine.baseURL") ?: url
    }

    /**
     * This is process-wide, so every reader sees a reassignment at once.
     */
    var environment = Environment.PRODUCTION
}
