/*
 * An OTTVSException with a fixed message: the server's response could not be read.
 */
package com.fennobex.ottvs.exceptions

class OTTVSFailedToSerializeDataException : OTTVSException("Não foi possível ler a resposta do servidor.")
