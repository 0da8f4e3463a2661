/*
 * Connects a playing stream to the IMA dynamic ad insertion SDK. createAdsLoader builds a
 * VideoStreamPlayer whose methods forward the SDK's requests, such as loading a manifest, seeking,
 * pausing and reporting progress or volume, to the player owned by the PlayerView. The same method
 * registers a timed-metadata listener that turns ID3 TXXX frames and emsg events into text for
 * every callback the SDK has added. The PlayerView is held only weakly, so each forwarded call
 * quietly does nothing once the view is gone.
 */
package com.fennobex.externPlayer.advertising

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.fennobex.externPlayer.PlayerView
import com.fennobex.externPlayer.models.PlayerModels
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import java.lang.ref.WeakReference

class DynamicAdInsertionManager(playerView: PlayerView, val playerParameters: PlayerModels.PlayerParameters, val context: Context) {

    /**
     * Filled by addCallback and read by the metadata listener, so the SDK receives stream text
     * only through callbacks it has registered.
     */
    private val videoStreamPlayerCallbacks = ArrayList<VideoStreamPlayer.VideoStreamPlayerCallback>()

    /**
     * Every use goes through get() with safe calls, so holding this reference does not keep the
     * view alive.
     */
    private val playerView: WeakReference<PlayerView> = WeakReference(playerView)

    fun createAdsLoader(adContainer: ViewGroup): AdsLoader {
        // Factory class for creating SDK objects.
        val sdkFactory = ImaSdkFactory.getInstance()

        // Create SDK settings.
        val settings = sdkFactory.createImaSdkSettings()

        // Video stream player that the ad loader and manger use to play ad media and track content
        // video progress.
        val videoStreamPlayer: VideoStreamPlayer = object : VideoStreamPlayer {
            override fun onAdBreakStarted() {
                // The SDK marks ad breaks in the stream, and the overlay is shown only while one
                // is playing.
                playerView.get()?.daiAdContainer?.visibility = View.VISIBLE
            }

            override fun onAdBreakEnded() {
                playerView.get()?.daiAdContainer?.visibility = View.GONE
            }

            override fun onAdPeriodStarted() {
            }

            override fun onAdPeriodEnded() {

            }

            override fun seek(timeMs: Long) {
                // The SDK gives milliseconds and the player takes seconds, so 90500 ms becomes
                // 90.5 s.
                playerView.get()?.player?.seekToSeconds(timeMs / 1000.0)
            }

            override fun getContentProgress(): VideoProgressUpdate {
                val duration = playerView.get()?.player?.contentDuration()
                val currentTimeMs = playerView.get()?.player?.currentAdjustedPosition()
                // A missing view, player, duration or position gives NOT_READY instead of a
                // partial update.
                return if (duration == null || currentTimeMs == null) {
                    VideoProgressUpdate.VIDEO_TIME_NOT_READY
                } else {
                    VideoProgressUpdate(currentTimeMs, duration)
                }
            }

            // The SDK supplies the manifest URL with ads stitched in. It replaces the stream URL
            // of whichever playables exist, and then only one is prepared, with on-demand taking
            // priority. If both are set, both URLs change but only the on-demand video is
            // prepared.
            override fun loadUrl(streamManifestUrl: String?, subtitles: List<HashMap<String, String>>?) {
                if (playerParameters.playableMedia != null) {
                    playerParameters.playableMedia?.streamURL = Uri.parse(streamManifestUrl)
                }
                if (playerParameters.playableLive != null) {
                    playerParameters.playableLive?.streamURL = Uri.parse(streamManifestUrl)
                }
                if (playerParameters.playableMedia != null) {
                    playerView.get()?.prepareOnDemandVideo(playerParameters.playableMedia!!)
                } else {
                    if (playerParameters.playableLive != null) {
                        playerView.get()?.prepareLiveVideo(playerParameters.playableLive!!)
                    }
                }
            }

            override fun pause() {
                playerView.get()?.player?.pause()
            }

            override fun resume() {
                playerView.get()?.player?.play()
            }

            override fun addCallback(callback: VideoStreamPlayer.VideoStreamPlayerCallback?) {
                // Null callbacks are skipped. ArrayList allows duplicates, so adding the same
                // callback twice delivers each message to it twice.
                callback?.let {
                    videoStreamPlayerCallbacks.add(it)
                }
            }

            override fun removeCallback(callback: VideoStreamPlayer.VideoStreamPlayerCallback?) {
                videoStreamPlayerCallbacks.remove(callback)
            }

            override fun getVolume(): Int {
                // The music volume as a percentage of its maximum. The fallback of 100 applies only
                // when the audio service is not an AudioManager.
                return (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.let {
                    // Integer arithmetic truncates: a volume of 7 out of a maximum of 15 gives 700
                    // / 15 = 46.
                    it.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / it.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                } ?: 100
            }

        }

        // Add a listener for timed metadata.
        addMetadataOutput()

        // Create an AdsLoader.
        val adDisplayContainer = ImaSdkFactory.createStreamDisplayContainer(adContainer, videoStreamPlayer)

        return sdkFactory.createAdsLoader(context, settings, adDisplayContainer)
    }

    private fun addMetadataOutput() {
        // Returns without a listener when the view, player or underlying ExoPlayer is missing.
        // Only a SimpleExoPlayer is given one.
        val player = playerView.get()?.player?.exoPlayer() ?: return
        if (player is SimpleExoPlayer) {
            player.addMetadataOutput { metadata: Metadata ->
                // Handle the metadata.
                if (metadata.length() > 0) {
                    for (i in 0 until metadata.length()) {
                        val entry:Metadata.Entry = metadata[i]
                        if (entry is TextInformationFrame) {
                            val txxxMetadata: TextInformationFrame = entry
                            // Only user-defined TXXX frames are forwarded. Other ID3 text frames
                            // are ignored.
                            if ("TXXX" == txxxMetadata.id) {
                                for (callback in videoStreamPlayerCallbacks) {
                                    callback.onUserTextReceived(txxxMetadata.value)
                                }
                            }
                        } else if (entry is EventMessage) {
                            val messageMetadata: EventMessage = entry
                            // The emsg payload bytes are decoded as UTF-8 before being passed on
                            // as stream text.
                            val messageString = String(messageMetadata.messageData,
                                Charsets.UTF_8)
                            for (callback in videoStreamPlayerCallbacks) {
                                callback.onUserTextReceived(messageString)
                            }
                        }
                    }
                }
            }
        }
    }

}
