/*
 * Fetches the first URL in a list whose response body decodes as a bitmap. Each Fuel response
 * callback decodes the bytes and either passes the bitmap to the handler or requests the next
 * index.
 */
package com.fennobex.encriptaNetwork

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.github.kittinunf.fuel.Fuel

class EncriptaNetwork {
    companion object {
        private fun requestImageAt(imageURLs: List<String>, completionHandler: (Bitmap?) -> Unit, index: Int) {
            // Once every URL has failed, this returns without calling the handler, so the caller
            // gets no callback.
            if (index >= imageURLs.count()) return
            val imageRequest = Fuel.get(imageURLs[index])
            imageRequest.response { request, response, result ->
                // try the next URL when the response isn't a decodable image
                BitmapFactory.decodeByteArray(response.data, 0, response.data.size).also {
                    if (it != null) completionHandler(it)
                    else requestImageAt(imageURLs, completionHandler, index + 1)
                }
            }
        }
        fun requestFirstValid(imageURLs: List<String>, completionHandler: (Bitmap?) -> Unit) {
            requestImageAt(imageURLs, completionHandler, 0)
        }
    }
}
