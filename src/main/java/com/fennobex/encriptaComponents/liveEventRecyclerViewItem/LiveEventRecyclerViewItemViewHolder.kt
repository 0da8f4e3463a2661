/*
 * Shows one live event in a RecyclerView row: the start time, a placeholder image, a highlight
 * while the event is on, and then a background image downloaded with Fuel. Assigning
 * liveEventViewModel is the entry point, because its setter calls reload, which fills the views
 * and starts the download. The download callback checks the model is unchanged before posting the
 * bytes to the main thread. Subclasses supply the views and the placeholder id, since this class
 * leaves them null and zero.
 */
package com.fennobex.encriptaComponents.liveEventRecyclerViewItem

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.liveEventListRecyclerViewItem.LiveEventListRecyclerViewItemModels.LiveEventViewModel
import com.fennobex.misc.GrayscaleImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.isSuccessful

open class LiveEventRecyclerViewItemViewHolder(itemView: View, val context: Context, val delegate: LiveEventRecyclerViewItemDelegate?) : RecyclerView.ViewHolder(itemView) {

    open var placeholderImageId: Int = 0
    open var imageView: GrayscaleImageView? = null
    open var liveEventStartTimeTextView: TextView? = null

    /**
     * Every assignment reloads, even of the same model or null, and a non-empty image URL starts a
     * new request each time.
     */
    var liveEventViewModel: LiveEventViewModel? = null
        set(value) {
            field = value
            reload()
        }

    init {
        setupView(itemView)
    }

    open fun setupView(view: View) {

        itemView.setOnClickListener {
            if (liveEventViewModel?.isCurrentlyOn == true) {
                // Only reached when the model is non-null and isCurrentlyOn is true, so rows for
                // events not on ignore taps.
                delegate?.cellDidTouchOnLiveEventWithId(this, liveEventViewModel!!.id)
            }
        }
    }

    fun reload() {
        liveEventStartTimeTextView?.text = liveEventViewModel?.initialHour
        // Resetting to the placeholder first keeps a recycled row from showing the previous
        // event's image while the new one loads.
        imageView?.setImageResource(placeholderImageId)
        imageView?.highlighted = liveEventViewModel?.isCurrentlyOn == true

        // A null or empty backgroundImageURL falls back to thumbLandscape, so with "" and a thumb
        // URL the thumb is fetched.
        val backgroundImageURL =
            if (!liveEventViewModel?.backgroundImageURL.isNullOrEmpty()) liveEventViewModel?.backgroundImageURL
            else liveEventViewModel?.thumbLandscape

        backgroundImageURL?.let {
            // An empty fallback sends no request and leaves the placeholder showing.
            if (it.isNotEmpty()) {
                it.fuelGet(liveEventViewModel)
            }
        }
    }

    private fun String.fuelGet(requestViewModel: LiveEventViewModel?) {
        // requestViewModel is the model as it was when the request started, compared when the
        // response arrives.
        Fuel.get(this).response { _, response, _ ->
            // Ignore the image if the holder was rebound while it was loading
            if (requestViewModel == liveEventViewModel && response.isSuccessful) {
                try {
                    val data = response.data
                    // The image is posted to the main looper so the view is only touched on the UI
                    // thread.
                    val mainHandler = Handler(Looper.getMainLooper())

                    mainHandler.post {
                        imageView?.setImageByteArray(data)
                    }
                } catch (e: Exception) {
                    Log.i("com.fennobex.log", "Exception: ${e.localizedMessage}")
                }
            }
        }
    }
}
