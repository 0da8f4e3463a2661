/*
 * Builds ExoPlayer media sources for DASH, HLS and progressive playback, adding Widevine DRM when
 * a stream is encrypted. The DASH and HLS paths create a data source factory, pass their source
 * factory to setupWidevine if encrypted, attach a RetryPolicy and create the source. setupWidevine
 * gets its license URL from createLicenseURL, which encrypts the device and user ids with the held
 * key, and registers createExoMediaDrm as the DRM provider.
 */
package br.com.evvonex.android.modules.player

import android.content.Context
import android.net.Uri

import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.encriptaDownloader.EncriptaDownloader
import com.fennobex.externPlayer.MediaSourceHelperInterface
import com.fennobex.externPlayer.RetryPolicy
import com.fennobex.widevine.Widevine
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util

import java.security.InvalidParameterException
import java.util.UUID

class MediaSourceHelper(val context: Context,
                        val userId: String,
                        private val deviceId: String,
                        private val cryptographyKey: ByteArray,
                        private val widevineEnvironment: Widevine.Environment): MediaSourceHelperInterface {

    /**
     * Hex-encodes the encrypted ids and formats them into the template, user id first and device
     * id second; in a template with two %s slots, the first slot receives the user id cipher text.
     */
    private fun createLicenseURL(licenseTemplate: String): String {
        val crypto = EncriptaCrypto(cryptographyKey)

        val encDeviceId = crypto.byteArrayToHex(crypto.encrypt(deviceId))
        val encUserId = crypto.byteArrayToHex(crypto.encrypt(userId))

        // Stops with InvalidParameterException when either id could not be encrypted or
        // hex-encoded, so no URL is built with a missing part.
        if (encDeviceId == null || encUserId == null) {
            throw InvalidParameterException()
        }

        return String.format(licenseTemplate,
            encUserId,
            encDeviceId)
    }

    private fun setupWidevine(hlsMediaSourceFactory: HlsMediaSource.Factory?,
                              dashMediaSourceFactory: DashMediaSource.Factory?) {
        val defaultHttpDataSourceFactory = DefaultHttpDataSourceFactory("Android Device")

        // The true argument makes ExoPlayer send license requests to this URL even when the stream
        // names its own license server.
        val drmCallback = HttpMediaDrmCallback(
            createLicenseURL(widevineEnvironment.baseURL),
            true,
            defaultHttpDataSourceFactory)

        // Multi-session is off, so all tracks share one DRM session; the manager is attached only
        // to the factory that was passed in non-null.
        val drmSessionManager = DefaultDrmSessionManager
            .Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, ::createExoMediaDrm)
            .setMultiSession(false)
            .build(drmCallback)

        dashMediaSourceFactory?.setDrmSessionManager(drmSessionManager)
        hlsMediaSourceFactory?.setDrmSessionManager(drmSessionManager)
    }

    /**
     * Creates a Widevine media DRM instance, releases it and creates a fresh one; if the release
     * or the second creation throws, the first instance is returned. Otherwise the new instance's
     * securityLevel property is set to L3, and a failure there is printed but the new instance is
     * still returned.
     */
    private fun createExoMediaDrm(uuid: UUID): ExoMediaDrm {
        val mediaDrm = FrameworkMediaDrm.newInstance(uuid)

        var newMediaDrm: FrameworkMediaDrm

        try {
            mediaDrm.release()
            newMediaDrm = FrameworkMediaDrm.newInstance(uuid)
        } catch (e: Exception) {
            e.printStackTrace()
            return mediaDrm
        }

        try {
            // This is not a valid L1 security implementation, you should determine the
            // security level dynamically.
            val securityLevels = arrayListOf("L1", "L2", "L3")
            val defaultSecurityLevel = "L3".toUpperCase()
            if (securityLevels.contains(defaultSecurityLevel)) {
                newMediaDrm.setPropertyString("securityLevel", "L3")
            }

            return newMediaDrm
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return newMediaDrm
    }

    override fun createDASHMediaSource(uri: Uri,
                                       id: Int,
                                       encrypted: Boolean,
                                       live: Boolean,
                                       offline: Boolean,
                                       errorHandler: (Error) -> Unit): MediaSource {
        val userAgent = Util.getUserAgent(context, "Android Device")
        // Offline media is read from the downloads alone.
        val manifestDataSourceFactory = if (offline) CacheDataSource.Factory().setCache(EncriptaDownloader.default!!.downloadCache)
            else DefaultDataSourceFactory(context, userAgent)
        // The same factory feeds both chunk and manifest loading, so offline playback reads
        // segments from the cache too. With offline set, EncriptaDownloader.default must be
        // non-null or the !! throws NullPointerException.
        val dashChunkFactory = DefaultDashChunkSource.Factory(manifestDataSourceFactory)
        val dashSourceFactory = DashMediaSource.Factory(dashChunkFactory,
            manifestDataSourceFactory)

        if (encrypted) {
            setupWidevine(null, dashSourceFactory)
        }

        // Applied to encrypted and clear sources alike.
        dashSourceFactory.setLoadErrorHandlingPolicy(RetryPolicy())

        return dashSourceFactory.createMediaSource(uri)
    }

    /**
     * Unlike the DASH path, HLS has no offline option and always loads over the network, with the
     * same DRM and retry setup.
     */
    override fun createHLSMediaSource(uri: Uri,
                                      id: Int,
                                      encrypted: Boolean,
                                      live: Boolean,
                                      errorHandler: (Error) -> Unit): MediaSource {

        val userAgent = Util.getUserAgent(context, "Android Device")
        val manifestDataSourceFactory = DefaultDataSourceFactory(context, userAgent)
        val mediaSourceFactory = HlsMediaSource.Factory(manifestDataSourceFactory)

        if (encrypted) {
            setupWidevine(mediaSourceFactory, null)
        }

        mediaSourceFactory.setLoadErrorHandlingPolicy(RetryPolicy())

        return mediaSourceFactory.createMediaSource(uri)
    }

    /**
     * Progressive sources get neither DRM nor the retry policy; they load directly through the
     * default data source factory.
     */
    override fun createProgressiveMediaSource(uri: Uri): MediaSource {
        val userAgent = Util.getUserAgent(context, "Android Device")
        val manifestDataSourceFactory = DefaultDataSourceFactory(context, userAgent)
        val mediaSourceFactory = ProgressiveMediaSource.Factory(manifestDataSourceFactory)

        return mediaSourceFactory.createMediaSource(uri)
    }
}
