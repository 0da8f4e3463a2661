/*
 * Wraps an OkHttp failure, prefixing the cause's localized message and keeping the cause.
 */
package com.fennobex.ottvs.exceptions

class OTTVSOkHttpException(override val cause: Throwable): OTTVSException(String.format("OkHttpError: %s", cause.localizedMessage), cause)
