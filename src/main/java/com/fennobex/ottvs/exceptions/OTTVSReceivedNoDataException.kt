/*
 * An OTTVSException with a fixed message: the server returned no data.
 */
package com.fennobex.ottvs.exceptions

class OTTVSReceivedNoDataException : OTTVSException("O servidor não retornou dados.")
