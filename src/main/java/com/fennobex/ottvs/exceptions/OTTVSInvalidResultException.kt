/*
 * Reports a server result code with its message, showing "<null>" when the message is null.
 */
package com.fennobex.ottvs.exceptions

class OTTVSInvalidResultException(private val result: Int, message: String?): OTTVSException(String.format("Servidor retornou resultado inválido: %d.\nMensagem: %s", result, message ?: "<null>"))
