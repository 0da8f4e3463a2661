// Stand-in for kotlinx.serialization.internal.HexConverter, which kotlinx-serialization 1.x no
// longer has: parseHexBinary hands on to the library's InternalHexConverter.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.serialization.internal

object HexConverter {
    fun parseHexBinary(s: String): ByteArray = InternalHexConverter.parseHexBinary(s)
}
