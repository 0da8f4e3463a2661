package com.fennobex.ottvs.exceptions

/**
 * The base of the client's errors.
 */
open class OTTVSException(message: String?, cause: Throwable? = null) : Exception(message, cause)
