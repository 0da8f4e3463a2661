/*
 * Wraps any other request failure, putting the cause's localized message in parentheses and
 * keeping the cause.
 */
package com.fennobex.ottvs.exceptions

class OTTVSRequestErrorException(override val cause: Throwable): OTTVSException(String.format("Erro desconhecido na requisição. (%s)", cause.localizedMessage), cause)
