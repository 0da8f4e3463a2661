/*
 * Runs the next-media flow: fetch the following id, fade in a button once an id is enqueued, and
 * on click stop the current playback and refetch content for that id.
 */
package com.fennobex.player.moviePlayer

import android.view.View
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater
import com.fennobex.ottvs.OTTVS

fun MoviePlayerActivity.fetchNextMediaId() {

    val parameters = viewModel.currentPlayerParameters.value ?: run {
        return
    }

    if (parameters.playableMedia?.id == null) {
        return
    }
    
    // Both current media id and a signed-in user are needed before asking for the next item.
    if (parameters.playableMedia?.id == null || OTTVS.currentUserId == null) {
        return
    }

    viewModel.fetchNextMedia()
}


fun MoviePlayerActivity.presentNextMediaButton() {

    if (viewModel.enqueuedMediaId == null || nextMediaBtn == null) {
        return
    }


    // Starting from zero alpha lets the 500 ms animation fade the button in.
    nextMediaBtn?.alpha = 0f
    nextMediaBtn?.visibility = View.VISIBLE
    nextMediaBtn?.bringToFront()

    nextMediaBtn?.animate()?.alpha(1f)?.setDuration(500)

    nextMediaBtn?.setOnClickListener {
        playNextMedia()
    }
}


fun MoviePlayerActivity.playNextMedia() {

    if (viewModel.enqueuedMediaId == null || nextMediaBtn == null) {
        return
    }

    nextMediaBtn?.alpha = 0f
    nextMediaBtn?.visibility = View.INVISIBLE

    // The heartbeat is detached and playback stopped before the view model loads the new content.
    EncriptaHeartbeater.default.dettach()
    playerView?.player?.stop()

    viewModel.source = MoviePlayerViewModel.Source.MEDIA
    viewModel.targetId = viewModel.enqueuedMediaId.toString()
    intent.putExtra("source", viewModel.source)
    intent.putExtra("targetId", viewModel.targetId)
    // Cleared so the same id is not offered again until a new one is fetched.
    viewModel.enqueuedMediaId = null


    viewModel.fetchContent(this)
}
