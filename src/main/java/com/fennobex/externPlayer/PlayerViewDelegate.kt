package com.fennobex.externPlayer

import com.fennobex.externPlayer.models.PlayerModels

/**
 * Receives playback lifecycle and error callbacks. Asset creation errors use the platform Error
 * type instead of PlayerModels.Error.
 */
interface PlayerViewDelegate {
    /// Call this method when playback has reached the `.readyToPlay` status, that is, playback is ready to start.
    fun playerViewDidStartMedia(playerView: PlayerView)

    /// Call this method when the player status has reached the `.ended` state.
    fun playerViewDidStopMedia(playerView: PlayerView)

    /// Call this method when a non-recoverable error has occurred, and PlayerView won't be able to resume.
    fun playerViewDidReceivePlaybackError(playerView: PlayerView, error: PlayerModels.Error)

    /// Call this method when a non-critical error has occurred, and playback will likely continue.
    fun playerViewDidReceiveError(playerView: PlayerView, error: PlayerModels.Error)

    /// An error occurred while attempting to create the asset and player item.
    /// These should always be surfaced to the user as they represent a complete failure to start playing media.
    fun playerViewDidReceiveAssetCreationError(playerView: PlayerView, error: Error)

}
