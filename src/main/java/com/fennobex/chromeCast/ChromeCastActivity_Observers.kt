package com.fennobex.chromeCast

import android.view.View
import kotlin.math.abs
import kotlin.math.min

fun ChromeCastActivity.addPeriodicTimeObserver() {
    // This refreshes the interface every 250 ms on the main thread. A call replaces the loop that
    // an earlier call started, and onDestroy removes it.
    timeObserverHandler.removeCallbacksAndMessages(null)

    timeObserverHandler.postDelayed(object : Runnable {
        override fun run() {
            updateInterface()
            timeObserverHandler.postDelayed(this, 250)
        }
    }, 250)
}

fun ChromeCastActivity.addNextMediaTimeObserver(timeRemainingSeconds: Double) {
    if (!viewModel.shouldLoadNextMedia) {
        return
    }

    // Distances to the fetch point (45) and the presentation point (30); the nearer one picks the operation
    val fetchDelta = abs(timeRemainingSeconds - (15 + 30L))
    val presentDelta = abs(timeRemainingSeconds - 30L)

    // With 40 s remaining, fetchDelta is 5 and presentDelta is 10, so the operation is Fetch.
    if (min(fetchDelta, presentDelta) < 0.5) {
        val operation = if (fetchDelta < presentDelta) "Fetch" else "Present"

        if (operation == "Fetch" &&
            viewModel.enqueuedMediaId == null &&
            viewModel.hasNextMediaObserver == false ) {
            // The flag is set before fetching so later ticks do not start a second fetch.
            viewModel.hasNextMediaObserver = true
            fetchNextMediaId()
        } else if (operation == "Present") {
            // The button is presented only while it is hidden and a next id has been enqueued.
            if (nextMediaBtn != null && nextMediaBtn!!.visibility == View.INVISIBLE && viewModel.enqueuedMediaId != null) {
                presentNextMediaButton()
            }
        }
    }
}
