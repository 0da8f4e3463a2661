/*
 * Reports an HTTP status code, so for example 404 gives "HTTP Status Code: 404".
 */
package com.fennobex.ottvs.exceptions

class OTTVSHTTPStatusCodeException(private val statusCode: Int): OTTVSException(String.format("HTTP Status Code: %d", statusCode))
