/*
 * Casts on-demand and live streams to the connected receiver. Each function shows the title and
 * cover, stops if no cast session is active, and restarts the periodic interface loop. It then
 * sends a license message and an empty customData message on the custom namespace, and only after
 * that loads DASH media that autoplays from position 0. The license URL carries the current user
 * id and a device identifier, each encrypted and hex-encoded. The two functions differ in stream
 * type and in which device identifier they use, and only the on-demand one stores currentMedia.
 */
package com.fennobex.chromeCast

import android.util.Log
import com.fennobex.chromeCast.ChromeCastModels.PlayableLive
import com.fennobex.chromeCast.ChromeCastModels.PlayableMediaViewModel
import com.fennobex.deviceIdentityManager.DeviceIdentityManager
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.OTTVS
import com.fennobex.widevine.Widevine
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.squareup.picasso.Picasso
import org.json.JSONObject

/**
 * Title and cover are set before the session check, so they update even when no session is
 * connected.
 */
fun ChromeCastActivity.playPlayableMedia(playableMedia: PlayableMediaViewModel) {
    titleTxt?.text = playableMedia.title

    playableMedia.coverImageURL?.let {
        // An empty URL is skipped, so Picasso is never asked to load a blank path.
        if (it.length > 0) {
            val picasso = Picasso.get().load(it)
            picasso.placeholder(placeholderId)
            picasso.into(coverImageView)
        }
    }

    // With no current session nothing below runs, so currentMedia and the interface loop keep
    // their previous state.
    val castSession = castContext?.sessionManager?.currentCastSession ?: return

    this.currentMedia = playableMedia

    addPeriodicTimeObserver()

    val crypto = EncriptaCrypto()
    val deviceId = DeviceIdentityManager.default().identifierWithTime(this)
    // OTTVS.currentUserId must be non-null here or the !! throws; the encrypted bytes are
    // hex-encoded for use in the URL.
    val encryptedUserId = crypto.byteArrayToHex(crypto.encrypt(OTTVS.currentUserId!!.toString()))!!
    val encryptedDeviceId = crypto.byteArrayToHex(crypto.encrypt(deviceId))!!

    // format fills the base URL's placeholders in order: the encrypted user id first, then the
    // encrypted device id.
    val widevineURL = Widevine.environment.baseURL.format(encryptedUserId, encryptedDeviceId)
    val licenseMessage = hashMapOf("type" to "license" , "value" to "${widevineURL}&deviceType=Android")

    // namespace must be set; both messages are sent before the load request below.
    castSession.sendMessage(namespace!!, JSONObject(licenseMessage).toString())

    val customDataMessage = hashMapOf("type" to "customData" , "value" to "")
    castSession.sendMessage(namespace!!, JSONObject(customDataMessage).toString())

    val remoteMediaClient = castSession.remoteMediaClient

    val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
    movieMetadata.putString(MediaMetadata.KEY_TITLE, playableMedia.title)

    val mediaInfo = MediaInfo.Builder(playableMedia.streamURL)
        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
        .setContentType("application/dash+xml")
        .setMetadata(movieMetadata)
        .setCustomData(JSONObject(mapOf("u" to OTTVS.currentUserId,
                                            "p" to 0,
                                            "m" to playableMedia.id)))
        .build()

    val options = MediaLoadOptions.Builder()
        .setPlayPosition(0)
        .setAutoplay(true)
        .build()

    // The load is skipped when remoteMediaClient is null, and its result status is only logged.
    remoteMediaClient?.load(mediaInfo, options)?.addStatusListener() {
        Log.i("com.fennobex.log", "Status: ${it.statusCode}")
    }
}

fun ChromeCastActivity.playPlayableLive(playableLive: PlayableLive) {
    titleTxt?.text = playableLive.title

    playableLive.coverImageURL?.let {
        if (it.length > 0) {
            val picasso = Picasso.get().load(it)
            picasso.placeholder(placeholderId)
            picasso.into(coverImageView)
        }
    }
    val castSession = castContext?.sessionManager?.currentCastSession ?: return

    addPeriodicTimeObserver()

    val crypto = EncriptaCrypto()
    // Uses identifier rather than the identifierWithTime call of the on-demand path.
    val deviceId = DeviceIdentityManager.default().identifier(this)
    val encryptedUserId = crypto.byteArrayToHex(crypto.encrypt(OTTVS.currentUserId!!.toString()))!!
    val encryptedDeviceId = crypto.byteArrayToHex(crypto.encrypt(deviceId))!!

    val widevineURL = Widevine.environment.baseURL.format(encryptedUserId, encryptedDeviceId)
    val licenseMessage = hashMapOf("type" to "license" , "value" to "${widevineURL}&deviceType=Android")

    castSession.sendMessage(namespace!!, JSONObject(licenseMessage).toString())

    val customDataMessage = hashMapOf("type" to "customData" , "value" to "")
    castSession.sendMessage(namespace!!, JSONObject(customDataMessage).toString())

    val remoteMediaClient = castSession.remoteMediaClient

    val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
    movieMetadata.putString(MediaMetadata.KEY_TITLE, playableLive.title)

    val mediaInfo = MediaInfo.Builder(playableLive.streamURL)
        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
        .setContentType("application/dash+xml")
        .setMetadata(movieMetadata)
        .setCustomData(JSONObject(mapOf("u" to OTTVS.currentUserId,
                                            "p" to 0,
                                            "m" to playableLive.id)))
        .build()

    val options = MediaLoadOptions.Builder()
        .setPlayPosition(0)
        .setAutoplay(true)
        .build()

    remoteMediaClient?.load(mediaInfo,options)?.addStatusListener() {
        Log.i("com.fennobex.log", "Status: ${it.statusCode}")
    }
}
