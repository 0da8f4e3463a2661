/*
 * Reports playback progress for an on-demand item or a live event to a heartbeat service as JSON
 * POST requests sent with Fuel. attachForMedia or attachForLive starts a main-looper timer that,
 * every 15 seconds, reads ExoPlayer's position and video bitrate and passes them to beatForMedia
 * or beatForLiveContent. dettach stops that timer and ends the session. currentSession is created
 * on the first beat and sent with every request as sessionClientId. shouldSendNextBeat lets only
 * one request be in flight: it is cleared when a request starts and set again in the response
 * callback.
 */
package com.fennobex.encriptaHeartbeater

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Method
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer
import org.json.JSONObject
import java.util.UUID

class EncriptaHeartbeater {

    companion object {
        val default = EncriptaHeartbeater()
        /**
         * Read on every access, so changing the system property redirects the very next beat
         * without needing a new instance.
         */
        val url: String get() = System.getProperty("heartbeat.baseURL") ?: "https://beats.example/api"
        /**
         * Optional hooks, run once for each beat request that is actually built, with the item or
         * event id and the same position value sent in the body.
         */
        var additionalMediaTask: ((mediaId: Int, position: Double) -> Unit)? = null
        var additionalLiveTask: ((liveEventId: Int, position: Double) -> Unit)? = null
    }

    var shouldSendNextBeat = true
    var currentSession: UUID? = null
    /**
     * Marks the one timer loop allowed to keep running. Each observerEach call replaces it, and
     * setting it to null stops any loop.
     */
    var runnableToken: UUID? = null

    class HeartbeatMedia(
        val id: Int,
        val userId: Int,
        val profileId: String?,
        val orderItemId: Int?,
        val transactionType: Int?,
        val retailerId: Int) {
    }

    class HeartbeatLiveContent(
        val playerContentId: Int,
        val liveEventId: Int,
        val liveDateTimeId: Int,
        val liveGridId: Int?,
        val liveGridProgramId: Int?,
        val clientAccountId: Int,
        val playerUserId: String?,
        val retailerId: Int) {
    }

    /**
     * The first run happens after timeout ms. The runnable then reposts itself, so it keeps firing
     * until runnableToken changes. A later attach overwrites the token, and the older loop quietly
     * stops at its next tick without running execute. Everything runs on the main thread.
     */
    private fun observerEach(timeout: Long, execute: () -> Unit) {
        val runnableToken = UUID.randomUUID()
        this.runnableToken = runnableToken

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed (object : Runnable {
            override fun run() {
                if (this@EncriptaHeartbeater.runnableToken == runnableToken) {
                    execute()

                    // The repost happens after execute returns, so the real period is timeout plus
                    // the time execute takes.
                    handler.postDelayed(this, timeout)
                }
            }
        }, timeout)
    }

    fun attachForMedia(context: Context, exoPlayer: ExoPlayer, heartbeatMedia: HeartbeatMedia) {
        // The position comes from currentPosition. The bitrate falls back to 0 when the player is
        // not a SimpleExoPlayer or has no video format yet.
        observerEach(15000) {
            this.beatForMedia(
                context = context,
                heartbeatMedia = heartbeatMedia,
                timeInterval = exoPlayer.currentPosition.toDouble(),
                bitrate = (exoPlayer as? SimpleExoPlayer)?.videoFormat?.bitrate ?: 0)
        }
    }

    fun attachForLive(context: Context, exoPlayer: ExoPlayer, heartbeatLiveContent: HeartbeatLiveContent) {
        observerEach(15000) {
            this.beatForLiveContent(
                context = context,
                heartbeatLiveContent = heartbeatLiveContent,
                timeInterval = exoPlayer.currentPosition.toDouble(),
                bitrate = (exoPlayer as? SimpleExoPlayer)?.videoFormat?.bitrate ?: 0 )
        }
    }

    /**
     * Setting the gate to true lets the next attach send at once, even if a request is still
     * pending. That pending response will also set it to true later.
     */
    fun dettach() {
        shouldSendNextBeat = true
        runnableToken = null
        closeSession()
    }

    fun beatForMedia(context: Context, heartbeatMedia: HeartbeatMedia, timeInterval: Double, bitrate: Int) {
        // The session id is created before the gate check, so a skipped beat still starts a
        // session.
        if (currentSession == null) {
            currentSession = UUID.randomUUID()
        }

        // A beat that arrives while the previous request is unanswered is dropped, not queued.
        if (!shouldSendNextBeat) {
            return
        }

        shouldSendNextBeat = false

        val urlPath = java.lang.String.format("%s/%s", url, "beat")

        // Sessão
        val clientId: String = currentSession.toString()
        // NaN is sent as 0.0, so the JSON always holds a number.
        val duration = if (timeInterval.isNaN()) 0.0 else timeInterval

        val packageInfo = context.packageManager.getPackageInfo(context.applicationInfo.packageName, 0)
        val versionCode = packageInfo.versionCode

        // For example, package "com.app" with versionCode 42 gives playerName "com.app:42".
        val userAgent = java.lang.String.format("%s:%s", context.applicationInfo.packageName ?: "com.fennobex.unknown", versionCode.toString())

        val body = mutableMapOf<String, Any>(
            "userId" to heartbeatMedia.userId,
            "mediaId" to heartbeatMedia.id,
            "position" to duration,
            "bitRate" to bitrate,
            "playerName" to userAgent,
            "deviceType" to "${android.os.Build.BRAND} (${android.os.Build.MODEL})",
            "deviceOS" to "Android",
            "deviceOSVersion" to android.os.Build.VERSION.SDK_INT.toString(),
            "sessionClientId" to clientId
        )

        // Optional fields are added only when they are non-null, so null values are left out of
        // the JSON instead of being sent.
        heartbeatMedia.profileId?.let { body["profileId"] = it }
        heartbeatMedia.orderItemId?.let { body["orderItemId"] = it }
        heartbeatMedia.transactionType?.let { body["transactionType"] = it }
        body["retailerId"] = heartbeatMedia.retailerId

        // Requisição
        Fuel.request(Method.POST, urlPath)
            .body(JSONObject(body.toMap()).toString())
            .header("Content-Type", "application/json")
            .timeout(30000)
            .also {
                // Runs as soon as the request is built, before any response, so the hook fires
                // whether the request later succeeds or fails.
                additionalMediaTask?.invoke(heartbeatMedia.id, duration)
            }
            .responseString { _, response, result ->
            this@EncriptaHeartbeater.shouldSendNextBeat = true

            // The gate has already been reset for both outcomes. A failure only logs the response
            // body and the error, and nothing is retried.
            result.fold(
                success = {
                    Log.i("com.fennobex.log", "Heartbeat Success")
                },
                failure = {
                    Log.e("com.fennobex.log", "Response Body: \n\n\n" + String(response.data) + "\n\n\n")
                    Log.e("com.fennobex.log", "Error: \n\n\n" + result.component2().toString() + "\n\n\n")
                }
            )
        }
    }

    /**
     * Same flow as beatForMedia, but it posts to "beatLive". userId is taken from clientAccountId
     * and profileId from playerUserId.
     */
    fun beatForLiveContent(context: Context, heartbeatLiveContent: HeartbeatLiveContent, timeInterval: Double, bitrate: Int) {
        if (currentSession == null) {
            currentSession = UUID.randomUUID()
        }

        if (!shouldSendNextBeat) {
            return
        }

        shouldSendNextBeat = false

        val urlPath = java.lang.String.format("%s/%s", url, "beatLive")

        // Sessão
        val clientId: String = currentSession.toString()
        val duration = if (timeInterval.isNaN()) 0.0 else timeInterval

        val packageInfo = context.packageManager.getPackageInfo(context.applicationInfo.packageName, 0)
        val versionCode = packageInfo.versionCode

        val userAgent = java.lang.String.format("%s:%s", context.applicationInfo.packageName ?: "com.fennobex.unknown", versionCode.toString())

        val body = mutableMapOf<String, Any>(
            "userId" to heartbeatLiveContent.clientAccountId,
            "liveEventId" to heartbeatLiveContent.liveEventId,
            "liveDateTimeId" to heartbeatLiveContent.liveDateTimeId,
            "position" to duration,
            "bitRate" to bitrate,
            "playerName" to userAgent,
            "deviceType" to "${android.os.Build.BRAND} (${android.os.Build.MODEL})",
            "deviceOS" to "Android",
            "deviceOSVersion" to android.os.Build.VERSION.SDK_INT.toString(),
            "sessionClientId" to clientId
        )

        heartbeatLiveContent.playerUserId?.let { body["profileId"] = it }
        // The two grid ids are added together only when both are non-null. If either is missing,
        // neither is sent.
        heartbeatLiveContent.liveGridId?.let { liveGridId ->
            heartbeatLiveContent.liveGridProgramId?.let { liveGridProgramId ->
                body["LiveGridId"] = liveGridId
                body["LiveGridProgramId"] = liveGridProgramId
            }
        }
        body["retailerId"] = heartbeatLiveContent.retailerId

        // Requisição
        Fuel.request(Method.POST, urlPath)
            .body(JSONObject(body.toMap()).toString())
            .header("Content-Type", "application/json")
            .timeout(30000)
            .also {
                // The hook gets liveEventId, not playerContentId.
                additionalLiveTask?.invoke(heartbeatLiveContent.liveEventId, duration)
            }
            .responseString { _, response, result ->
                this@EncriptaHeartbeater.shouldSendNextBeat = true

                result.fold(
                    success = {
                        Log.i("com.fennobex.log", "Heartbeat Success")
                    },
                    failure = {
                        Log.e("com.fennobex.log", "Response Body: \n\n\n" + String(response.data) + "\n\n\n")
                        Log.e("com.fennobex.log", "Error: \n\n\n" + result.component2().toString() + "\n\n\n")
                    }
                )
            }
    }

    /**
     * Clearing the session makes the next beat, from either attach path, create a fresh UUID.
     */
    fun closeSession() {
        if (currentSession == null) {
            return
        }

        currentSession = null
    }
}
