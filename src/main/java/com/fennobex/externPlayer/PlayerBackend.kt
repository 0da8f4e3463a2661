/*
 * Implements IPlayer on an ExoPlayer built once in init and attached to the given PlayerView;
 * every later call reads the player back from that view, so calls do nothing when the view has no
 * player. One DefaultTrackSelector holds the video height cap and the preferred audio and text
 * languages, and a listener copies ExoPlayer's playback state into playerStatus. The track listing
 * methods scan currentTrackGroups and build options whose value is the raw language tag that the
 * select methods pass back to the selector. Positions are in milliseconds; the seek helpers
 * convert seconds and fractions into them.
 */
package com.fennobex.externPlayer

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import com.fennobex.externPlayer.interfaces.IControls
import com.fennobex.externPlayer.models.AudioOrSubtitleOption
import com.fennobex.externPlayer.models.PlayerModels.PlayerStatus
import com.fennobex.externPlayer.models.VideoOption
import com.fennobex.player.interfaces.IPlayer
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import java.util.Locale

/**
 * initialBitrate is in bits per second and only seeds the bandwidth estimate until real
 * measurements exist; 2_000_000 is 2 Mbps.
 */
class PlayerBackend(
    private val playerLayer: PlayerView,
    val context: Context,
    initialBitrate: Long = 2_000_000L,
) : IPlayer {

    /**
     * Kept as a field so later setParameters calls reach the same selector the player was built
     * with.
     */
    private val trackSelector = DefaultTrackSelector(context)

    private val bandwidthMeter: BandwidthMeter =
        DefaultBandwidthMeter.Builder(context).setInitialBitrateEstimate(initialBitrate).build()

    /**
     * Buffers at least 10 s and at most 50 s, and starts playback after 2.5 s is buffered, or 5 s
     * after a rebuffer.
     */
    private val defaultLoadControl = DefaultLoadControl.Builder()
        .setBufferDurationsMs(10 * 1000, 50 * 1000, 2500, 5000)
        .createDefaultLoadControl()

     /**
      * Last value given to setVerticalLineLimit; null means no height cap.
      */
     private var _verticalLineLimit: Int? = null

    override var controls: IControls? = null

    init {
        val exoPlayer = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector)
            .setLoadControl(defaultLoadControl).setBandwidthMeter(bandwidthMeter).build()
        playerLayer.player = exoPlayer

        playerLayer.player?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Any playback state outside the four known constants maps to UNKNOWN.
                playerStatus = when (playbackState) {
                    // 1
                    Player.STATE_IDLE -> PlayerStatus.IDLE
                    // 2
                    Player.STATE_BUFFERING -> PlayerStatus.BUFFERING
                    // 3
                    Player.STATE_READY -> PlayerStatus.READY
                    // 4
                    Player.STATE_ENDED -> PlayerStatus.ENDED
                    else -> PlayerStatus.UNKNOWN
                }
            }
        })
    }

    /**
     * Starts as READY, not IDLE, and changes only when the listener above fires.
     */
    private var playerStatus: PlayerStatus = PlayerStatus.READY

    private fun getPlayer(): Player? {
        return playerLayer.player
    }

    override fun play() {
        // This only sets intent: if media is still buffering, playback begins once it is ready.
        getPlayer()?.playWhenReady = true
    }

    override fun pause() {
        getPlayer()?.playWhenReady = false
    }

    override fun stop() {
        // Passing true resets the player, dropping its media and position rather than only
        // halting.
        getPlayer()?.stop(true)
    }

    override fun currentStatus(): PlayerStatus {
        return playerStatus
    }

    /**
     * percentage is a fraction of contentDuration: 0.25 of 200000 ms seeks to 50000 ms; with no
     * player, no seek happens.
     */
    override fun seekToPercentage(percentage: Double) {
        (getPlayer()?.contentDuration?.times(percentage))?.toLong()?.let { getPlayer()?.seekTo(it) }
    }

    /**
     * A relative seek, where negative seconds rewind: at 30000 ms, -10 seeks to 20000 ms.
     */
    override fun skipBySeconds(seconds: Double) {
        val seek =
            getPlayer()?.let { player -> player.currentPosition + (seconds * 1000) }?.toLong()
        seek?.let { newPosition ->
            getPlayer()?.seekTo(newPosition)
        }
    }

    /**
     * An absolute seek from the start: 12.5 becomes 12500 ms, and any part below one ms is
     * truncated.
     */
    override fun seekToSeconds(seconds: Double) {
        getPlayer()?.seekTo((seconds * 1000).toLong())
    }

    override fun setFillMode(fillMode: Int) {
        playerLayer.resizeMode = fillMode
    }

    override fun isPlaying(): Boolean {
        return getPlayer()?.isPlaying ?: false
    }

    override fun currentFillMode(): Int {
        return playerLayer.resizeMode
    }

    override fun currentVerticalLineLimit(): Int? {
        return _verticalLineLimit
    }

    override fun currentBitrate(): Double {
        // Returns 0.0 when there is no SimpleExoPlayer or no current video format.
        return ((getPlayer() as? SimpleExoPlayer)?.videoFormat?.bitrate ?: 0).toDouble()
    }

    override fun currentVerticalLineCount(): Int? {
        return (getPlayer() as? SimpleExoPlayer)?.videoFormat?.height
    }

    override fun setVerticalLineLimit(verticalLineLimit: Int?) {
        // Only height is capped and width stays unlimited: 720 limits selection to tracks at most
        // 720 lines tall, and null lifts the cap.
        trackSelector.setParameters(
            trackSelector.parameters.buildUpon()
                .setMaxVideoSize(Int.MAX_VALUE, verticalLineLimit ?: Int.MAX_VALUE)
        )
        _verticalLineLimit = verticalLineLimit
    }

    /**
     * Requires an attached player, since the !! on the track groups throws otherwise; each format
     * of every video group yields one option, so a group with three renditions gives three
     * entries.
     */
    override fun availableVideoStreams(): List<VideoOption> {
        var videoOptions = listOf<VideoOption>()
        val array = getPlayer()?.currentTrackGroups!!
        for (i in 0 until array.length) {
            val trackGroup = array.get(i)
            // The group's first format decides the type of the whole group.
            val trackType: String? = trackGroup.getFormat(0).sampleMimeType
            if (trackType?.startsWith("video/") == true) {
                for (i in 0 until trackGroup.length) {
                    val currentFormat = trackGroup.getFormat(i)
                    val videoOption = VideoOption(currentFormat.bitrate, currentFormat.height)
                    videoOptions = videoOptions + videoOption
                }
            }
        }
        return videoOptions
    }

    override fun subtitles(): List<AudioOrSubtitleOption> {
        var audioOrSubtitleOptions = listOf<AudioOrSubtitleOption>()
        val array = getPlayer()?.currentTrackGroups!!
        for (i in 0 until array.length) {
            val trackGroup = array.get(i)
            // Only WebVTT groups are listed, and each group gives one option built from its first
            // format.
            if (trackGroup.getFormat(0).sampleMimeType == "text/vtt") {
                val currentFormat = trackGroup.getFormat(0)
                var language: String? = currentFormat.language
                // The region suffix is dropped for the display name: en-US becomes en, shown
                // through Locale displayName in the default locale, for example English.
                if (language != null && language.contains("-")) {
                    val languages = language.split("-").toTypedArray()
                    language = languages.first()
                }
                // Unlabelled tracks are numbered by their position among the options so far: the
                // first is subtitle 1, the next subtitle 2.
                val languageName: String =
                    if (currentFormat.language == null) "subtitle ${audioOrSubtitleOptions.size + 1}" else Locale(
                        language!!).displayName
                // The option value keeps the full tag such as en-US, which selectSubtitle passes
                // to the track selector.
                val audioOrSubtitleOption = AudioOrSubtitleOption(languageName.capitalize(),
                    trackGroup.getFormat(0).language)
                audioOrSubtitleOptions = audioOrSubtitleOptions + audioOrSubtitleOption
            }
        }
        return audioOrSubtitleOptions
    }

    override fun audioOptions(): List<AudioOrSubtitleOption> {
        var audioOrSubtitleOptions = listOf<AudioOrSubtitleOption>()
        val array = getPlayer()?.currentTrackGroups!!
        for (i in 0 until array.length) {
            val trackGroup = array.get(i)
            val trackType = trackGroup.getFormat(0).sampleMimeType
            // Same steps as subtitles, but for groups whose first format has an audio/ MIME type;
            // unlabelled ones become audio 1, audio 2 and so on.
            if (trackType?.startsWith("audio/") == true) {
                val currentFormat = trackGroup.getFormat(0)
                var language: String? = currentFormat.language
                if (language != null && language.contains("-")) {
                    val languages = language.split("-").toTypedArray()
                    language = languages.first()
                }
                val languageName: String =
                    if (currentFormat.language == null) "audio ${audioOrSubtitleOptions.size + 1}" else Locale(
                        language!!).displayName
                val audioOrSubtitleOption = AudioOrSubtitleOption(languageName.capitalize(),
                    trackGroup.getFormat(0).language)
                audioOrSubtitleOptions = audioOrSubtitleOptions + audioOrSubtitleOption
            }
        }
        return audioOrSubtitleOptions
    }

    override fun currentlySelectedSubtitle(): AudioOrSubtitleOption {
        TODO("Not yet implemented")
    }

    override fun currentlySelectedAudioOption(): AudioOrSubtitleOption {
        TODO("Not yet implemented")
    }

    override fun contentDuration(): Long? {
        return playerLayer.player?.contentDuration
    }

    override fun currentPosition(): Long? {
        return playerLayer.player?.currentPosition
    }

    override fun currentAdjustedPosition(): Long? {
        (playerLayer.player as? SimpleExoPlayer)?.let { player ->
            val timeline = player.currentTimeline
            // An empty timeline has no period to offset against, so the raw position is returned.
            if (timeline.isEmpty) return currentPosition()

            // Amount of time to subtract from the currentPosition
            val startPositionTimeMs: Long
            val window = Timeline.Window()
            timeline.getWindow(player.currentWindowIndex, window)
            val periodIndex = player.currentPeriodIndex
            val period = timeline.getPeriod(periodIndex, Timeline.Period())

            // Subtracting the period's offset in its window turns a window-relative position into
            // a period-relative one: with positionInWindowMs -60000 and position 5000, the result
            // is 65000.
            startPositionTimeMs = period.positionInWindowMs
            return player.currentPosition - startPositionTimeMs
        }
        return currentPosition()
    }

    override fun isPictureInPictureSupported(context: Context): Boolean {
        // Picture-in-picture needs API 24 (N); older devices report false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        } else {
            false
        }
    }

    override fun popPictureInPicture(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activity.enterPictureInPictureMode()
        }
    }

    override fun selectSubtitle(subtitleLanguage: AudioOrSubtitleOption?) {
        // Null only hides the subtitle view; the preferred text language set earlier stays in the
        // selector.
        if (subtitleLanguage == null) {
            playerLayer.subtitleView?.visibility = View.INVISIBLE
        } else {
            trackSelector.setParameters(
                trackSelector.parameters.buildUpon()
                    .setPreferredTextLanguage(subtitleLanguage.value)
            )
            playerLayer.subtitleView?.visibility = View.VISIBLE
        }
    }

    override fun selectAudio(audioLanguage: AudioOrSubtitleOption?) {
        // audioLanguage must be non-null; the !! throws otherwise.
        trackSelector.setParameters(
            trackSelector.parameters.buildUpon()
                .setPreferredAudioLanguage(audioLanguage!!.value)
        )
    }

    override fun exoPlayer(): Player? {
        return getPlayer()
    }

    override fun versionString(): String {
        return "1.1.0"
    }

}
