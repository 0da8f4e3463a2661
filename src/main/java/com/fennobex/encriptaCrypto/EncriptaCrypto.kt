/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS7 padding, using a
 * PBKDF2-derived key unless one is passed in, and formats bytes as uppercase hex. Both operations
 * use the first 16 key bytes as the AES key and the same bytes as the IV, so only the same key
 * reverses a result.
 */
package com.fennobex.encriptaCrypto

import java.math.BigInteger
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class EncriptaCrypto(private val key: ByteArray = defaultKey()) {

    companion object {
        private const val defaultPassword = "PLACEHOLDER_PASSWORD"
        private const val defaultSalt = "PLACEHOLDER_SALT"
        private val hexArray: CharArray = "0123456789ABCDEF".toCharArray()

        /**
         * Derives 160 bits (20 bytes) over 1000 HMAC-SHA1 iterations, and encrypt and decrypt use
         * only the first 16 of them.
         */
        fun defaultKey(): ByteArray {
            val password = defaultPassword.toCharArray()
            val salt = defaultSalt.toByteArray()

            val spec = PBEKeySpec(password, salt, 1000, 160)
            val keyFactory = SecretKeyFactory.getInstance("PBKDF2withHmacSHA1")
            return keyFactory.generateSecret(spec).encoded
        }
    }

    fun byteArrayToHex(byteArray: ByteArray?): String? {
        if (byteArray == null) return null
        // Signum 1 reads the bytes as a positive number, which drops leading zero bytes. The loop
        // pads them back, so [0x00, 0x0F] gives "F" and then "000F".
        val bigInt = BigInteger(1, byteArray)
        var hexString = bigInt.toString(16)
        hexString = hexString.uppercase()
        var paddingLength = byteArray.size * 2 - hexString.length
        while (paddingLength > 0) {
            hexString = "0$hexString"
            paddingLength--
        }
        return hexString
    }

    fun encrypt(data: String): ByteArray? {
        return try {
            // A key shorter than 16 bytes makes SecretKeySpec throw, and the catch turns that into
            // null, as it does for any cipher failure.
            val secKey = SecretKeySpec(this.key, 0, 16, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secKey, IvParameterSpec(secKey.encoded))
            cipher.doFinal(data.toByteArray(Charset.forName("UTF-8")))
        } catch (ex: java.lang.Exception) {
            null
        }
    }

    fun decrypt(encrypted: ByteArray): String? {
        return try {
            val secKey = SecretKeySpec(this.key, 0, 16, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.DECRYPT_MODE, secKey, IvParameterSpec(secKey.encoded))
            val plainText = cipher.doFinal(encrypted)
            String(plainText, Charsets.UTF_8)
        } catch (ex: java.lang.Exception) {
            null
        }
    }
}
