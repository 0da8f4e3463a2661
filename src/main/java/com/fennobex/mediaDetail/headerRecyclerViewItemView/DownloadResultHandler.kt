/*
 * Serves as a completion callback that requests an offline license for a media item's DASH stream
 * and then queues the item for download. Both callback arguments are ignored, and the work is
 * posted to the main looper. The license URL carries the encrypted, hex-encoded user id and device
 * identifier. The download uses the model's id, title, description and portrait image.
 */
package com.fennobex.mediaDetail.headerRecyclerViewItemView

import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.fennobex.deviceIdentityManager.DeviceIdentityManager
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.encriptaDownloader.EncriptaDownloader
import com.fennobex.encriptaDownloader.EncriptaDownloaderMedia
import com.fennobex.encriptaDownloader.LicenseVault
import com.fennobex.mediaDetail.MediaDetailModels
import com.fennobex.ottvs.OTTVS
import com.fennobex.widevine.Widevine

internal class DownloadResultHandler(
    private val model: MediaDetailModels.MediaDetailViewModel,
    private val holder: MediaDetailHeaderRecyclerViewItemViewHolder
) : (Int?, Throwable?) -> Unit {

    override fun invoke(p1: Int?, p2: Throwable?) {

       // Every call posts the same work, whatever result or error it was given.
       val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable {

            // MARK: - DownloadLicense

            val dashStreamingURL = this.model.dashStreamingURL!!
            // The non-null assertions here and below throw on the main thread if the stream URL,
            // user id, title, description or portrait URL is missing.
            val dashStreamingURI = Uri.parse(dashStreamingURL)
            val currentUserID = OTTVS.currentUserId!!
            val deviceIdentifier =
                DeviceIdentityManager.default().identifier(this.holder.context)
            val crypto = EncriptaCrypto()
            val userIDData = crypto.encrypt(currentUserID.toString())!!
            val userIDParam: String = crypto.byteArrayToHex(userIDData)!!
            val deviceIdentifierData = crypto.encrypt(deviceIdentifier)!!
            val deviceIdentifierParam: String = crypto.byteArrayToHex(deviceIdentifierData)!!
            val licenseFormat = Widevine.environment.baseURL
            // The base URL is used as a format string: the first placeholder gets the user id hex
            // and the second gets the device identifier hex.
            val licenseURL =
                String.format(licenseFormat, userIDParam, deviceIdentifierParam)
            val licenseURI = Uri.parse(licenseURL)
            // The license is requested before the media download is started.
            LicenseVault.default.downloadLicenseFor(dashStreamingURI, licenseURI, this.holder.context)

            val media = EncriptaDownloaderMedia(
                this.model.id,
                this.model.title!!,
                this.model.description!!,
                this.model.portraitImageURL!!
            )
            EncriptaDownloader.default?.download(media, dashStreamingURI, Uri.parse(this.model.portraitImageURL))

        })

    }

}
