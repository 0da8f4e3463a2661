/*
 * Shows one landscape media item: a background image, season and episode names, and a plan badge,
 * with a shimmer until the image settles. Each assignment of mediaViewModel runs reload, which
 * refreshes the badge, tries the item's background URLs one by one through Picasso, and hides the
 * shimmer on the first success, after the last failure, or at once when there are no URLs. A click
 * on the item view forwards this holder and its model to the delegate.
 */
package com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels
import com.fennobex.ottvs.extension.PlanImageManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

open class MediaLandscapeRecyclerViewItemViewHolder(
    itemView: View,
    val context: Context,
    val delegate: MediaLandscapeRecyclerViewItemDelegate?
) : RecyclerView.ViewHolder(itemView) {
    open var placeholderImageId = 0
    var mediaViewModel: MediaLandscapeListRecyclerViewItemModels.MediaViewModel? = null
        set(value) {
            // Every assignment reloads, even when the same model is set again.
            field = value; reload()
        }
    open var imageView: AppCompatImageView? = null
    open var seasonNameTextView: TextView? = null
    open var episodeNameTextView: TextView? = null
    open var planBadgeImageView: AppCompatImageView? = null
    open var shimmerFrameLayout: ShimmerFrameLayout? = null

    init {
        setupView(itemView)
    }

    open fun setupView(view: View) {
        shimmerFrameLayout?.showShimmer(true)
        itemView.setOnClickListener {
            // A click before any model is set throws, because the model is asserted non-null.
            delegate?.cellDidTouchOnMedia(this, mediaViewModel!!)
        }
    }

    private fun reload() {
        // Runs before the null check, so setting the model to null still clears the badge.
        reloadPlanBadge()
        val mediaViewModel = mediaViewModel ?: return

        val backgroundImageURLs = mediaViewModel.backgroundImageURLs
        if (!backgroundImageURLs.isNullOrEmpty()) {
            // Starts the fallback chain at index 0 with the list size fixed now; with three URLs
            // it tries 0, then 1, then 2.
            loadImageView(0, backgroundImageURLs.size, placeholderImageId)
        } else {
            // Without URLs the placeholder replaces the previous media's picture, and loading null
            // cancels that media's pending load. No callback comes, so the shimmer stops here.
            Picasso.get().load(null as String?).placeholder(placeholderImageId).into(imageView)
            shimmerFrameLayout?.hideShimmer()
        }
        // A null name leaves whatever text the view already shows.
        mediaViewModel.seasonName?.let { seasonNameTextView?.text = it }
        mediaViewModel.episodeName?.let { episodeNameTextView?.text = it }
    }

    // Tries each background image URL in turn until one loads
    private fun loadImageView(position: Int, listSize: Int, imageId: Int) {
        // Reads the URL by position from the model held when this attempt starts, not from a
        // captured list.
        Picasso.get().load(mediaViewModel?.backgroundImageURLs?.get(position)).placeholder(imageId)
            .into(
                imageView,
                object :
                    Callback {
                    override fun onSuccess() {
                        shimmerFrameLayout?.hideShimmer()
                    }

                    override fun onError(e: java.lang.Exception?) {
                        // For example, with listSize 3, a failure at position 1 moves on to 2, and
                        // a failure at 2 logs and ends the chain.
                        if (position + 1 < listSize) {
                            loadImageView(position + 1, listSize, imageId)
                        } else {
                            Log.i(
                                "com.fennobex.log",
                                "Exception raised: ${e?.localizedMessage}"
                            )
                            shimmerFrameLayout?.hideShimmer()
                        }
                    }
                })
    }

    private fun reloadPlanBadge() {
        // A tier maps to a badge URL; without a model or a tier, the badge image is removed.
        mediaViewModel?.planTier?.let { tier ->
            Picasso.get()
                .load(PlanImageManager.badgeUrlForPlanTier(tier))
                .into(planBadgeImageView)
        } ?: run {
            planBadgeImageView?.setImageDrawable(null)
        }
    }
}
