/*
 * Defines the contract a player exposes: playback commands, seeking by seconds or by percentage,
 * audio and subtitle selection, and queries for position, tracks, video streams, bitrate, fill
 * mode, line limits, duration and status. It also hands out the underlying ExoPlayer Player when
 * there is one, and offers picture-in-picture hooks.
 */
package com.fennobex.player.interfaces

import android.app.Activity
import android.content.Context
import com.fennobex.externPlayer.interfaces.IControls
import com.fennobex.externPlayer.models.AudioOrSubtitleOption
import com.fennobex.externPlayer.models.PlayerModels
import com.fennobex.externPlayer.models.VideoOption
import com.google.android.exoplayer2.Player

interface IPlayer {

    /**
     * Nullable, so a player can run with no controls attached.
     */
    var controls: IControls?

    fun versionString(): String

    fun setFillMode(fillMode: Int)
    
    fun skipBySeconds(seconds: Double)

    fun pause()

    fun play()

    fun stop()

    fun seekToSeconds(seconds: Double)

    fun seekToPercentage(percentage: Double)

    fun setVerticalLineLimit(verticalLineLimit: Int?)
    
    /**
     * Takes null as well as an option; what null selects is up to the implementation.
     */
    fun selectAudio(audioLanguage: AudioOrSubtitleOption?)

    fun selectSubtitle(subtitleLanguage: AudioOrSubtitleOption?)

    
    /**
     * Positions and duration come back as nullable Long values, unlike the Double seconds that the
     * seek methods take.
     */
    fun currentPosition(): Long?

    fun currentAdjustedPosition(): Long?

    fun currentlySelectedAudioOption(): AudioOrSubtitleOption?
    
    fun currentlySelectedSubtitle(): AudioOrSubtitleOption?
    
    fun subtitles(): List<AudioOrSubtitleOption>
    
    fun audioOptions(): List<AudioOrSubtitleOption>

    fun availableVideoStreams(): List<VideoOption>

    fun currentBitrate(): Double

    fun currentFillMode(): Int
    
    fun currentVerticalLineLimit(): Int?

    fun currentVerticalLineCount(): Int?

    fun contentDuration(): Long?

    fun currentStatus(): PlayerModels.PlayerStatus

    fun isPlaying(): Boolean

    /**
     * Nullable; the next-media observer reads position and duration through this Player.
     */
    fun exoPlayer(): Player?

    /**
     * Presents the player in picture-in-picture (PiP) mode for the given activity.
     */
    fun popPictureInPicture(activity: Activity)

    /**
     * Checks whether Picture-in-Picture (PiP) is available in the given context.
     *
     * @return `true` if Picture-in-Picture mode is supported; `false` otherwise.
     */
    fun isPictureInPictureSupported(context: Context): Boolean
}
