/*
 * Binds one channel cell and loads its image. Assigning a channel model starts a Picasso load of
 * its image URL into the image view, with the placeholder resource shown meanwhile. The shimmer is
 * hidden once the load succeeds or fails, or straight away when there is no URL. Subclasses supply
 * the image view, shimmer layout and placeholder by overriding the open properties and setupView,
 * which runs from init. A tap on the cell reports the bound channel's id to the delegate, if there
 * is one.
 */
package com.fennobex.encriptaComponents.channelRecyclerViewItem

import android.content.Context
import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemModels
import com.facebook.shimmer.ShimmerFrameLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

open class ChannelRecyclerViewItemViewHolder(itemView: View, val context: Context, val delegate: ChannelRecyclerViewItemDelegate?)
    : RecyclerView.ViewHolder(itemView) {
    /**
     * Each assignment, null included, calls reload, so the image request follows the newly bound
     * model.
     */
    var channelViewModel: ChannelListRecyclerViewItemModels.ChannelViewModel? = null
        set(value) {
            field = value
            reload()
        }

    /**
     * Picasso gets this as the placeholder resource on every reload.
     */
    open var placeholderImageId: Int = 0

    /**
     * Stays null unless a subclass assigns it; every shimmer call is null-safe, so a cell without
     * shimmer still works.
     */
    open var shimmerFrameLayout: ShimmerFrameLayout? = null
    open var imageView: AppCompatImageView? = null
    
    /**
     * Comes after the properties, so their initializers do not wipe what an overriding setupView
     * assigns.
     */
    init {
        this.setupView(itemView)
    }

    /**
     * Runs once from init; an override should call super to keep the initial shimmer and the click
     * listener.
     */
    open fun setupView(view: View) {
        shimmerFrameLayout?.showShimmer(true)

        // The id is read when the tap happens, so it is the id of whichever model is bound at that
        // moment.
        itemView.setOnClickListener {
            delegate?.cellDidTouchOnChannelWithId(this@ChannelRecyclerViewItemViewHolder, channelViewModel!!.id)
        }
    }

    /**
     * Starts a new image load for the current model; the shimmer is hidden on success or error.
     */
    private fun reload() {
        val channelViewModel = this.channelViewModel

        // Without a URL Picasso only sets the placeholder and calls neither callback.
        if (channelViewModel?.imageURL == null) shimmerFrameLayout?.hideShimmer()
        Picasso.get()
                .load(channelViewModel?.imageURL)
                .placeholder(placeholderImageId)
                .into(imageView, object: Callback {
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
