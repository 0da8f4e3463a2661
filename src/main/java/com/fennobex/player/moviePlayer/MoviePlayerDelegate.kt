/*
 * The player's screen implements this one-method interface, and the view model calls it to raise
 * the resume question.
 */
package com.fennobex.player.moviePlayer

/**
 * What the view model asks of the screen: when the media has a saved position, to ask the user
 * whether to resume it (the answer comes back as startFromBegin or continueVideo).
 */
interface MoviePlayerDelegate {
    fun showResetViewDialog()
}
