/*
 * Drives the next-media prompt. A fetch is requested for the current media, and a button fades in
 * once viewModel.enqueuedMediaId is set. Tapping it retargets the screen to that id and reloads
 * content.
 */
package com.fennobex.chromeCast

import android.view.View
import com.fennobex.chromeCast.ChromeCastModels.Source
import com.fennobex.ottvs.OTTVS

fun ChromeCastActivity.fetchNextMediaId() {
    val parameters = viewModel.currentChromeCastParameters.value ?: return

    // Returns early when the current parameters carry no media id; the check below also needs a
    // non-null currentUserId.
    parameters.playableMedia?.id ?: return

    if (parameters.playableMedia?.id != null &&
        OTTVS.currentUserId != null)  {
        viewModel.fetchNextMedia()
    }
}

fun ChromeCastActivity.presentNextMediaButton() {
    if (viewModel.enqueuedMediaId != null) {
        if (nextMediaBtn != null) {
            nextMediaBtn?.alpha = 0F
            nextMediaBtn?.visibility = View.VISIBLE
            nextMediaBtn?.bringToFront()

            val animate = nextMediaBtn?.animate()?.alpha(1f)
            animate?.duration = 500

            nextMediaBtn?.setOnClickListener {
                playNextMedia()
            }
        }
    }
}

fun ChromeCastActivity.playNextMedia() {
    if (viewModel.enqueuedMediaId != null) {
        if (nextMediaBtn != null) {
            nextMediaBtn?.alpha = 0F
            nextMediaBtn?.visibility = View.INVISIBLE

            viewModel.source = Source.MEDIA
            viewModel.targetId = viewModel.enqueuedMediaId.toString()

            intent.putExtra("source", viewModel.source)
            intent.putExtra("targetId", viewModel.targetId)

            // Clearing both lets the time observer fetch a next media again for the new content.
            viewModel.hasNextMediaObserver = false
            viewModel.enqueuedMediaId = null
            viewModel.fetchContent(this)
        }
    }
}
