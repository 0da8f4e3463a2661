/*
 * Contract for a playback controls overlay: live, loading and title state, a player reference,
 * visibility, and progress updates.
 */
package com.fennobex.externPlayer.interfaces

import com.fennobex.player.interfaces.IPlayer

interface IControls {
    var isLiveStreaming: Boolean
    var isLoading: Boolean
    var currentTitle: String?
    var player: IPlayer?
    fun show()
    fun hide()
    fun updateCurrentTime(timeRemainingSeconds: Double, timeElapsedSeconds: Double)
    fun updateCurrentTime(percentage: Double)
}
