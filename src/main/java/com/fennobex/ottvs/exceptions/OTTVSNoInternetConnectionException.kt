/*
 * Wraps a connection failure, putting the cause's localized message in parentheses and passing the
 * cause itself on.
 */
package com.fennobex.ottvs.exceptions

class OTTVSNoInternetConnectionException(override val cause: Throwable): OTTVSException(String.format("Erro com a conexão de internet. (%s)", cause.localizedMessage), cause)
