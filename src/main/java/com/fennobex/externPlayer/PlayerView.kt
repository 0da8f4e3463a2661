/*
 * A full-size layout that hosts an ExoPlayer UI view and plays exactly one on-demand item or one
 * live stream, optionally with VAST ads or IMA dynamic ad insertion, and reports outcomes to a
 * delegate. prepare checks the parameters, sets audio attributes and control state, then branches.
 * The DAI branch requests a live stream through an AdsLoader and takes the ad and stream managers
 * in onAdsManagerLoaded. The other branch builds a media source with mediaSourceHelper, merges in
 * subtitles, lets the VAST manager wrap it, starts playback and starts a 250 ms progress loop on
 * the main thread. Callers set mediaSourceHelper, daiAdContainer and delegate before prepare, and
 * call release when done.
 */
package com.fennobex.externPlayer

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.fennobex.externPlayer.advertising.DynamicAdInsertionManager
import com.fennobex.externPlayer.advertising.VASTAdManager
import com.fennobex.externPlayer.models.PlayerModels
import com.fennobex.player.interfaces.IPlayer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.StreamManager
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/** A media view to reproduce VOD or Live Videos streams */
class PlayerView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs),
    AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener,
    AdEvent.AdEventListener{
    /**
     * The ExoPlayer UI view, added in init as a child that fills this layout; the stall listener
     * below is attached to whatever player it holds after PlayerBackend is built with it.
     */
    private val playerLayer = com.google.android.exoplayer2.ui.PlayerView(context)
    /**
     * Built in init; the other methods reach the ExoPlayer and the playback controls through it.
     */
    var player: IPlayer? = null
    /**
     * Needed for non-DAI playback; if it is null when prepare runs, MISSING_MEDIA_SOURCE_HELPER is
     * reported and nothing is played.
     */
    var mediaSourceHelper: MediaSourceHelperInterface? = null
    var delegate: PlayerViewDelegate? = null
    /**
     * Needed for DAI; if it is null, prepareDynamicAdInsertion returns without requesting a stream
     * or reporting an error.
     */
    var daiAdContainer: ViewGroup? = null
    /**
     * Set only on the DAI path, while adsManager and streamManager are taken from
     * onAdsManagerLoaded; release clears all three.
     */
    private var adsLoader: AdsLoader? = null
    private var adsManager: AdsManager? = null
    private var streamManager: StreamManager? = null
    /**
     * Released and replaced on each non-DAI prepare, so ads from an earlier prepare are not
     * reused.
     */
    private var vastAdManager: VASTAdManager? = null
    /**
     * Used only for the progress loop, so removeCallbacksAndMessages(null) on it stops that loop
     * and nothing else.
     */
    private val timeObserverHandler = Handler(Looper.getMainLooper())

    init {
        /** Layout Parameters */
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        playerLayer.isClickable = false
        // The built-in ExoPlayer controller is turned off; progress is pushed to player.controls
        // instead.
        playerLayer.useController = false
        playerLayer.layoutParams = layoutParams
        addView(playerLayer)
        val styleAttributes = context.theme.obtainStyledAttributes(attrs, com.fennobex.externPlayer.R.styleable.PlayerView, 0, 0)
        // Falls back to 2_000_000 when the layout sets no initialBitrateEstimate attribute.
        val initialBitrateEstimate = styleAttributes.getInteger(com.fennobex.externPlayer.R.styleable.PlayerView_initialBitrateEstimate, 2_000_000)
        player = PlayerBackend(playerLayer, context, initialBitrateEstimate.toLong())
        // Every move into STATE_BUFFERING is reported as PLAYBACK_STALLED, and that includes
        // buffering at startup and after a seek.
        playerLayer.player?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_BUFFERING) {
                    this@PlayerView.delegate?.playerViewDidReceivePlaybackError(
                        this@PlayerView, PlayerModels.Error.PLAYBACK_STALLED)
                }
            }
        })
    }

    /** Removes the IMA SDK listeners, destroys the ad managers and releases the player */
    fun release() {
        // Listeners are removed before destroy so no ad callback reaches this view once release
        // has run.
        adsManager?.removeAdErrorListener(this)
        adsManager?.removeAdEventListener(this)
        streamManager?.removeAdErrorListener(this)
        streamManager?.removeAdEventListener(this)
        adsLoader?.removeAdErrorListener(this)
        adsLoader?.removeAdsLoadedListener(this)
        adsManager?.destroy()
        streamManager?.destroy()
        adsManager = null
        streamManager = null
        adsLoader = null
        vastAdManager?.release()
        timeObserverHandler.removeCallbacksAndMessages(null)
        // Frees the underlying ExoPlayer after the progress loop has been stopped, so the loop no
        // longer reads it.
        player?.exoPlayer()?.release()
    }

    /**
     * Prepare the player view to reproduce the specified [playerParameters]
     */
    fun prepare(playerParameters: PlayerModels.PlayerParameters) {
        val playableMedia = playerParameters.playableMedia
        val playableLive = playerParameters.playableLive
        val vastSettings = playerParameters.vastSettings
        val daiSettings = playerParameters.daiSettings
        // Exactly one of playableMedia and playableLive must be set; if both are null or both are
        // set, INVALID_PARAMETERS is reported and no state changes.
        if (playableMedia == null && playableLive == null) {
            delegate?.playerViewDidReceiveError(this, PlayerModels.Error.INVALID_PARAMETERS)
            return
        } else if (playableMedia != null && playableLive != null) {
            delegate?.playerViewDidReceiveError(this, PlayerModels.Error.INVALID_PARAMETERS)
            return
        }
        // VAST and DAI exclude each other, and this check also runs before any state changes.
        if (vastSettings != null && daiSettings != null) {
            delegate?.playerViewDidReceiveError(this, PlayerModels.Error.INVALID_PARAMETERS)
            return
        }
        // Audio attributes and control state are set before the branch, so the DAI path also shows
        // the loading state.
        setupAudioFocus()
        prepareControls(playerParameters)
        if (daiSettings != null) {
            // On this path no media source is built here; the full parameters go to
            // DynamicAdInsertionManager.
            prepareDynamicAdInsertion(daiSettings, playerParameters)
        } else {
            vastAdManager?.release()
            vastAdManager = null
            // The VAST manager is created before the content source, so the play methods can wrap
            // that source with it.
            if (vastSettings != null) {
                prepareVASTAds(vastSettings)
            }
            if (playableMedia != null) {
                prepareOnDemandVideo(playableMedia)
            } else if (playableLive != null) {
                prepareLiveVideo(playableLive)
            }
        }
    }

    //region ---- Audio Focus ----

    private fun setupAudioFocus() {
        // Runs only on API 21 and up, and only when the backend's player is a SimpleExoPlayer;
        // passing true lets ExoPlayer handle audio focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build()
            (player?.exoPlayer() as? SimpleExoPlayer)?.setAudioAttributes(audioAttributes, true)
        }
    }

    //endregion

    // region ---- preparation ----

    private fun prepareControls(playerParameters: PlayerModels.PlayerParameters) {
        // Loading stays true until a source reaches play or an ad error clears it; the early error
        // returns in the play methods leave it set.
        player?.controls?.isLoading = true
        val playableMedia = playerParameters.playableMedia
        val playableLive = playerParameters.playableLive
        if (playableMedia != null) {
            player?.controls?.currentTitle = playableMedia.title
            player?.controls?.isLiveStreaming = false
        } else if (playableLive != null) {
            player?.controls?.currentTitle = playableLive.title
            player?.controls?.isLiveStreaming = true
        }
    }

    /**
     * Prepare Dynamic Ad Insertion
     */
    private fun prepareDynamicAdInsertion(daiSettings: PlayerModels.DAISettings,
                                          playerParameters: PlayerModels.PlayerParameters) {
        val daiAdContainer = daiAdContainer ?: return
        adsLoader = DynamicAdInsertionManager(this, playerParameters, context).createAdsLoader(daiAdContainer)
        // Builds a live stream request from the asset token, with null as the second argument.
        val request = ImaSdkFactory.getInstance().createLiveStreamRequest(daiSettings.assetToken, null)
        // Listeners are registered before requestStream so the load or error callbacks reach this
        // view.
        adsLoader?.addAdErrorListener(this)
        adsLoader?.addAdsLoadedListener(this)
        adsLoader?.requestStream(request)
    }

    private fun prepareVASTAds(vastSettings: PlayerModels.VASTSettings) {
        vastAdManager = VASTAdManager(this, vastSettings, this, context)
    }

    internal fun prepareOnDemandVideo(playableMedia: PlayerModels.PlayableMedia) {
        playOnDemandVideo(playableMedia)
    }

    internal fun prepareLiveVideo(playableLive: PlayerModels.PlayableLive) {
        playLiveVideo(playableLive)
    }

    /**
     * Play on demand video stream with specified [playableMedia] parameters
     */
    private fun playOnDemandVideo(playableMedia: PlayerModels.PlayableMedia) {
        val mediaSourceHelper = mediaSourceHelper ?: run {
            delegate?.playerViewDidReceiveError(this, PlayerModels.Error.MISSING_MEDIA_SOURCE_HELPER)
            return
        }
        // DASH and HLS sources report creation errors through a callback that is posted to the
        // main looper; any other playlist type is played as a progressive source.
        val mediaSource = when (playableMedia.playlistType) {
            PlayerModels.PlaylistType.DASH -> mediaSourceHelper.createDASHMediaSource(
                playableMedia.streamURL, playableMedia.id, playableMedia.encrypted,
                liveStreaming = false, offline = playableMedia.offline) { error ->
                    Handler(Looper.getMainLooper()).post {
                        delegate?.playerViewDidReceiveAssetCreationError(this@PlayerView, error)
                    } }
            PlayerModels.PlaylistType.HLS -> mediaSourceHelper.createHLSMediaSource(
                playableMedia.streamURL, playableMedia.id, playableMedia.encrypted, liveStreaming = false) { error ->
                    Handler(Looper.getMainLooper()).post {
                        delegate?.playerViewDidReceiveAssetCreationError(this@PlayerView, error)
                    } }
            else -> mediaSourceHelper.createProgressiveMediaSource(playableMedia.streamURL)
        }
        // Subtitles are merged before VAST wrapping, so the ads source wraps the content together
        // with its subtitles.
        val finalMediaSource = insertSubtitlesInMediaSource(playableMedia.subtitles, mediaSource)
        (vastAdManager?.createAdsMediaSource(finalMediaSource) ?: finalMediaSource).let {
            // Loading is cleared just before play, whether or not a VAST wrapper was applied.
            player?.controls?.isLoading = false
            play(it, playableMedia.lastPosition)
        }
    }

    /**
     * Play live stream with specified [playableLive] parameters
     */
    private fun playLiveVideo(playableLive: PlayerModels.PlayableLive) {
        val mediaSourceHelper = mediaSourceHelper ?: run {
            delegate?.playerViewDidReceiveError(this, PlayerModels.Error.MISSING_MEDIA_SOURCE_HELPER)
            return
        }
        // Live accepts only DASH or HLS, and carries no subtitles or resume position; any other
        // type reports INVALID_PARAMETERS and returns with loading still set.
        val mediaSource = when (playableLive.playlistType) {
            PlayerModels.PlaylistType.DASH -> mediaSourceHelper.createDASHMediaSource(
                playableLive.streamURL, playableLive.id, playableLive.encrypted,
                liveStreaming = true, offline = false) { error ->
                Handler(Looper.getMainLooper()).post {
                    delegate?.playerViewDidReceiveAssetCreationError(this@PlayerView, error)
                } }
            PlayerModels.PlaylistType.HLS -> mediaSourceHelper.createHLSMediaSource(
                playableLive.streamURL, playableLive.id, playableLive.encrypted,
                liveStreaming = true) { error ->
                    Handler(Looper.getMainLooper()).post {
                         delegate?.playerViewDidReceiveAssetCreationError(this@PlayerView, error)
                    } }
            else -> {
                delegate?.playerViewDidReceiveError(this, PlayerModels.Error.INVALID_PARAMETERS)
                return
            }
        }
        (vastAdManager?.createAdsMediaSource(mediaSource) ?: mediaSource).let {
            player?.controls?.isLoading = false
            play(it)
        }
    }

    /**
     * lastPosition is in milliseconds. The seek is issued after prepare so it applies to the new
     * source.
     */
    private fun play(mediaSource: MediaSource, lastPosition: Int? = null) {
        (player?.exoPlayer() as? SimpleExoPlayer)?.prepare(mediaSource)
        // Playback starts as soon as the player is ready.
        player?.exoPlayer()?.playWhenReady = true
        if (lastPosition != null) {
            // Milliseconds are turned into seconds, so a lastPosition of 90500 seeks to 90.5.
            player?.seekToSeconds(lastPosition / 1000.0)
        }
        // Restarts the progress loop for the new source, then tells the delegate the media has
        // started.
        addPeriodicTimeObserver()
        delegate?.playerViewDidStartMedia(this)
    }

    private fun insertSubtitlesInMediaSource(subtitles: List<PlayerModels.Subtitle>?,
                                             mediaSource: MediaSource): MediaSource {
        // A null list returns the source unchanged; an empty list skips the loop and also returns
        // it unchanged.
        subtitles ?: return mediaSource
        var returnMediaSource = mediaSource
        for (subtitle in subtitles) {
            // Each subtitle gets its own WebVTT format tagged with its language.
            val subtitleFormat = Format.Builder()
                .setSampleMimeType("text/vtt")
                .setLanguage(subtitle.language)
                .setSubsampleOffsetUs(Long.MAX_VALUE).build()
            val dataSourceFactory = DefaultDataSourceFactory(
                context, Util.getUserAgent(context, "Android Device")
            )
            val subtitleMediaSource = SingleSampleMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(subtitle.subtitleURL), subtitleFormat, C.TIME_UNSET)
            // Each pass wraps the previous result, so two subtitles give Merging(Merging(content,
            // s1), s2).
            returnMediaSource = MergingMediaSource(returnMediaSource, subtitleMediaSource)
        }
        return returnMediaSource
    }

    /**
     * Each call drops any earlier loop before posting the first run 250 ms later.
     */
    private fun addPeriodicTimeObserver() {
        // One loop at a time: the one a previous prepare started is removed.
        timeObserverHandler.removeCallbacksAndMessages(null)
        val view = this
        timeObserverHandler.postDelayed(object : Runnable {
            override fun run() {
                view.player?.let {player ->
                    val exoPlayer = player.exoPlayer()
                    // Progress is pushed only for non-live windows with a known duration; in other
                    // cases the loop keeps posting but updates nothing.
                    if (exoPlayer != null && !exoPlayer.isCurrentWindowLive && exoPlayer.duration != C.TIME_UNSET) {
                        val currentTime =
                            player.exoPlayer()!!.currentPosition.toDouble()
                        val duration = player.exoPlayer()!!.duration.toDouble()
                        // For a position of 30000 ms and a duration of 120000 ms, this sends 0.25,
                        // and the next call sends 90.0 s remaining and 30.0 s elapsed.
                        view.player?.controls?.updateCurrentTime(currentTime / duration)
                        view.player?.controls?.updateCurrentTime(
                            (duration - currentTime) / 1000.0, currentTime / 1000.0)
                    }
                }
                // The runnable reposts itself, so once started the progress update runs every 250
                // ms on the main thread until the next prepare or release removes it.
                timeObserverHandler.postDelayed(this, 250)
            }
        }, 250)
    }

    // endregion

    override fun onAdError(error: AdErrorEvent?) {
        // Errors from the loader, the ads manager and the stream manager all arrive here; each one
        // clears loading and is reported as UNKNOWN_ERROR.
        Log.i("com.fennobex.log", "onAdError")
        player?.controls?.isLoading = false
        delegate?.playerViewDidReceiveError(this, PlayerModels.Error.UNKNOWN_ERROR)
    }

    override fun onAdsManagerLoaded(event: AdsManagerLoadedEvent?) {
        Log.i("com.fennobex.log", "onAdsManagerLoaded")
        // Either manager may be absent from the event, and each null-safe call then does nothing;
        // listeners are added before init so early events are received.
        adsManager = event?.adsManager
        adsManager?.addAdErrorListener(this)
        adsManager?.addAdEventListener(this)
        adsManager?.init()
        streamManager = event?.streamManager
        streamManager?.addAdErrorListener(this)
        streamManager?.addAdEventListener(this)
        streamManager?.init()
    }

    override fun onAdEvent(event: AdEvent?) {
        // Ad events are only logged and do not change playback or controls.
        Log.i("com.fennobex.log", "onAdEvent " + event?.type)

    }
}
