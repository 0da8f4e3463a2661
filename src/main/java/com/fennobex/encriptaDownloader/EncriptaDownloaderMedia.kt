/*
 * Holds the metadata stored with each download as JSON in its request data.
 */
package com.fennobex.encriptaDownloader

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes the JSON keys independently of the property names.
 */
class EncriptaDownloaderMedia(@SerializedName(value="id") val id: Int, @SerializedName(value="title") val title: String, @SerializedName(value="description") val description: String, @SerializedName(value="imageURL") val imageURL: String) {
    companion object {
        /**
         * Inverse of the encoding in download: the bytes are read as UTF-8 JSON, and any parse
         * error yields null, which callers treat as no match.
         */
        fun fromByteArray(byteArray: ByteArray): EncriptaDownloaderMedia? {
            return try {
                val decodedString = String(byteArray)
                Gson().fromJson(decodedString, EncriptaDownloaderMedia::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
