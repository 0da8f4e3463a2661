package com.fennobex.widevine

/**
 * The Widevine licence proxy. baseURL is a format with two %s: the encrypted user id, then the
 * encrypted device id (both hex).
 */
object Widevine {
    enum class Environment(val baseURL: String) {
        PRODUCTION("https://widevine.example/proxy?user=%s&device=%s")
    }

    var environment = Environment.PRODUCTION
}
