/*
 * Shows one channel as a tappable item whose image Picasso loads while a shimmer layout marks the
 * loading state. Assigning channelViewModel drives the display: its setter calls reload, which
 * starts the image request and hides the shimmer once the request settles. Taps go to the optional
 * delegate along with the bound channel's id.
 */
package com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem

import android.content.Context
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemModels
import com.facebook.shimmer.ShimmerFrameLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * @param context: Context
 * @param view: View
 * @param delegate: a delegate implementation
 */
open class ChannelLandscapeRecyclerViewItemViewHolder(view: View,
        val context: Context,
        val delegate: ChannelLandscapeRecyclerViewItemDelegate?): RecyclerView.ViewHolder(view)
{
    /**
     * Properties
     */
    open var imageView: AppCompatImageView? = null
    /**
     * reload hides this in every outcome: on success, on error, or at once when there is no URL.
     */
    open var shimmerFrameLayout: ShimmerFrameLayout? = null
    open var placeholderImageId: Int = 0

    /**
     * Every assignment reloads, including null or the same object again.
     */
    var channelViewModel: ChannelLandscapeListRecyclerViewItemModels.ChannelViewModel? = null
        set(value) {
            field = value
            reload()
        }

    /**
     * Initialization
     */
    init {
        setupView(itemView)
    }

    /**
     * Configure the entire view
     */

    open fun setupView(view: View) {
        // channelViewModel must be set before a tap, because its id is read with a non-null
        // assertion. With no delegate the tap does nothing.
        itemView.setOnClickListener {
            this.delegate?.let { delegate ->
                delegate.cellDidTouchOnChannelWithId(this, this.channelViewModel!!.id)
            }
        }
    }

    private fun reload() {
        // Without a URL Picasso only sets the placeholder and calls neither callback.
        if (channelViewModel?.imageURL == null) shimmerFrameLayout?.hideShimmer()
        Picasso.get().load(channelViewModel?.imageURL)
            .placeholder(placeholderImageId)
            .into(imageView, object : Callback {
                override fun onSuccess() {
                    shimmerFrameLayout?.hideShimmer()
                }

                override fun onError(e: Exception?) {
                    Log.i("com.fennobex.log", "Exception raised: ${e?.localizedMessage}")
                    shimmerFrameLayout?.hideShimmer()
                }
            })
    }

}
