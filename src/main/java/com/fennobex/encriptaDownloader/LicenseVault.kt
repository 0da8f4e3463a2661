/*
 * Downloads offline Widevine licences for DASH media and keeps them in private shared preferences,
 * keyed by the media URI string. downloadLicenseFor does the network work on a background
 * HandlerThread, then posts the licence to the main looper, where persistLicenseFor stores a JSON
 * record holding the Base64 licence and an absolute expiry in epoch seconds. fetchLicenseFor and
 * remainingTimeInLicenseFor read that same record, and deleteLicenseFor removes it.
 */
package com.fennobex.encriptaDownloader

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log

import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.source.dash.DashUtil
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.gms.common.util.Base64Utils

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class LicenseVault {
    /**
     * Every method uses this one preferences file, so the key written by persistLicenseFor is the
     * one the read and delete methods look up.
     */
    private fun vaultPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("licenseVault", Context.MODE_PRIVATE)
    }
    fun downloadLicenseFor(mediaUri: Uri, licenseUri: Uri, context: Context) {
        // Each call creates its own thread, which the outer finally block quits once the posted
        // work ends.
        val mediaLoaderThread = HandlerThread("licenseVault")
        if (!mediaLoaderThread.isAlive) mediaLoaderThread.start()
        Handler(mediaLoaderThread.looper).post {
            // A failed manifest or licence request is logged and nothing is saved; the thread ends
            // either way.
            try {
                val dataSourceFactory = DefaultHttpDataSourceFactory("Android Device")
                val dataSource = dataSourceFactory.createDataSource()

                val manifest = DashUtil.loadManifest(dataSource, mediaUri)
                // Only the first period is searched for a format with DRM init data; if none has
                // it, nothing is downloaded or stored.
                val period = manifest.getPeriod(0)
                DashUtil.loadFormatWithDrmInitData(dataSource, period)?.takeIf { it.drmInitData != null }?.let { format ->
                    val licenseHelper = OfflineLicenseHelper.newWidevineInstance(
                        licenseUri.toString(), true, dataSourceFactory, DrmSessionEventListener.EventDispatcher()
                    )
                    try {
                        licenseHelper.downloadLicense(format)
                        licenseHelper.downloadLicense(format).also {
                            // The first element of the returned pair is the licence's remaining
                            // duration in seconds.
                            val remainingDuration = licenseHelper.getLicenseDurationRemainingSec(it).first
                            // Expiry is kept as absolute epoch seconds, e.g. currentTime 1000 plus
                            // remainingDuration 3600 stores expirationDate 4600.
                            val currentTime = Date().time / 1000
                            // The write is posted to the main looper, so it runs after this block
                            // has returned.
                            Handler(Looper.getMainLooper()).post {
                                default.persistLicenseFor(mediaUri, it, remainingDuration, currentTime, context)
                            }
                        }
                    } finally {
                        // Frees the helper's DRM resources even when a download throws.
                        licenseHelper.release()
                    }
                }
            } catch (e: Exception) {
                Log.e("com.fennobex.log", "License download failed for Media URI: $mediaUri", e)
            } finally {
                // quitSafely lets messages already queued finish before the looper stops.
                mediaLoaderThread.quitSafely()
            }
        }
    }
    fun deleteLicenseFor(mediaUri: Uri, context: Context) {
        vaultPreferences(context).edit().remove(mediaUri.toString()).apply()
    }
    private fun persistLicenseFor(mediaUri: Uri, license: ByteArray, remainingDuration: Long, currentTime: Long, context: Context) {
        vaultPreferences(context).also {
            Log.i("com.fennobex.log", "Persisting license for Media URI: $mediaUri")
            // expirationDate is stored as a string, which both read methods parse with toLong.
            hashMapOf(
                "mediaUri" to mediaUri.toString(),
                "license" to Base64Utils.encode(license),
                "expirationDate" to (currentTime + remainingDuration).toString()
            ).let { map -> JSONObject(map as Map<*, *>).toString(4) }
                .also { json -> it.edit().putString(mediaUri.toString(), json).apply() }
        }
    }
    @Throws(JSONException::class)
    fun fetchLicenseFor(mediaUri: Uri, context: Context): ByteArray? {
        // The "<NONE>" default marks a missing key and yields null; malformed JSON throws
        // JSONException, and a record without expirationDate fails at the non-null assertion. The
        // expiry is only logged here, and the licence is returned either way.
        return vaultPreferences(context)
            .getString(mediaUri.toString(), "<NONE>")
            ?.takeIf { it != "<NONE>" }
            ?.let { JSONObject(it) }
            ?.let { json ->
                val license = json.get("license") as String?
                val expirationTime = (json.get("expirationDate") as String?)!!.toLong()
                Log.i("com.fennobex.log", "license - Now: ${Date().time / 1000}; EXP: $expirationTime")
                license
            }?.let {
                Base64Utils.decode(it)
            }
    }
    // returns remaining time to expire, in seconds
    @Throws(JSONException::class)
    fun remainingTimeInLicenseFor(mediaUri: Uri, context: Context): Long? {
        // Subtracts the current epoch seconds from the stored expiry, so an expired licence gives
        // a negative result, e.g. expiry 4600 at time 5000 gives -400.
        return vaultPreferences(context)
            .getString(mediaUri.toString(), "<NONE>")
            ?.takeIf { it != "<NONE>" }
            ?.let { JSONObject(it) }
            ?.let { json ->
                json.get("license") as String?
                (json.get("expirationDate") as String?)!!.toLong()
            }
            ?.let{it - (Date().time / 1000L)}
    }
    companion object {
        /**
         * downloadLicenseFor persists through this shared instance.
         */
        val default: LicenseVault = LicenseVault()
    }
}
