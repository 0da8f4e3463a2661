/*
 * Binds a media view model to a list cell. Assigning the model reloads the plan badge and loads
 * the cover image with Picasso, and the shimmer is hidden whether that load succeeds or fails. A
 * tap on the whole item is passed to the delegate with the current media id. Subclasses supply the
 * image views, the shimmer layout and the placeholder by overriding the open properties.
 */
package com.fennobex.encriptaComponents.mediaRecyclerViewItem

import android.content.Context
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemModels
import com.fennobex.ottvs.extension.PlanImageManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

open class MediaRecyclerViewItemViewHolder(itemView: View, val context: Context, val delegate: MediaRecyclerViewItemDelegate?) : RecyclerView.ViewHolder(itemView) {
    //region Variables
    open var imageView: AppCompatImageView? = null
    open var shimmerFrameLayout: ShimmerFrameLayout? = null
    open var planBadgeImageView: AppCompatImageView? = null

    /**
     * Every assignment, null included, runs reload at once.
     */
    var mediaViewModel: MediaListRecyclerViewItemModels.MediaViewModel? = null
        set(value) {
            field = value
            reload()
        }
    open var placeholderImageId: Int = 0
    //endregion

    init {
        setupView(itemView)
    }

    /**
     * This runs from the base init block, so an override executes before the subclass's own
     * property initializers. The click handler needs mediaViewModel to be set before the item is
     * tapped.
     */
    open fun setupView(view: View) {
        this.shimmerFrameLayout?.also {
            it.showShimmer(true)
        }
        this.itemView.setOnClickListener {
            delegate?.also {
                it.cellDidTouchOnMediaWithId(this, this.mediaViewModel!!.id)
            }
        }
    }

    private fun reloadPlanBadge() {
        if (this.mediaViewModel?.planTier != null) {
            val logoUrl = PlanImageManager.badgeUrlForPlanTier(this.mediaViewModel!!.planTier!!)
            Picasso.get().load(logoUrl).into(this.planBadgeImageView)
        } else {
            // Clearing the badge stops a recycled holder from keeping the previous item's badge.
            this.planBadgeImageView?.setImageDrawable(null)
        }
    }

    private fun reload() {
        reloadPlanBadge()

        Picasso.get().load(this.mediaViewModel?.coverImageURL).placeholder(this.placeholderImageId).into(this.imageView, object : Callback{
            override fun onSuccess() {
                this@MediaRecyclerViewItemViewHolder.shimmerFrameLayout?.hideShimmer()
            }

            override fun onError(e: Exception?) {
                Log.i("com.fennobex.log", "Exception raised: ${e?.localizedMessage}")
                this@MediaRecyclerViewItemViewHolder.shimmerFrameLayout?.hideShimmer()
            }

        })
    }
}
