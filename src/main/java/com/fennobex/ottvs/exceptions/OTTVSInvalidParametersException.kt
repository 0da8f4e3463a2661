/*
 * An OTTVSException with a fixed message: the request's parameters were invalid.
 */
package com.fennobex.ottvs.exceptions

class OTTVSInvalidParametersException : OTTVSException("Parâmetros inválidos para a requisição.")
