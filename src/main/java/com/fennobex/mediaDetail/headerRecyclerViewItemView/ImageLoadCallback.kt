/*
 * Picasso callback that tries a model's landscape image URLs in order, hiding the holder's shimmer
 * once one loads or none are left.
 */
package com.fennobex.mediaDetail.headerRecyclerViewItemView

import com.fennobex.mediaDetail.MediaDetailModels
import com.squareup.picasso.Callback

class ImageLoadCallback(
    private val holder: MediaDetailHeaderRecyclerViewItemViewHolder,
    private val currentIndex: Int,
    private val model: MediaDetailModels.MediaDetailViewModel
) : Callback {

    override fun onSuccess() {
        this.holder.backgroundShimmerFrameLayout?.hideShimmer()
    }

    override fun onError(e: Exception?) {
        val nextIndex = this.currentIndex + 1
        // With three URLs, a failure at index 2 gives 3, which is not below 3, so the shimmer
        // hides. A null list counts as size 0.
        if (nextIndex < (this.model.landscapeImageURLs ?.size ?: 0))
            this.holder.fetchBackgroundImage(this.holder, nextIndex, this.model)
        else
            this.holder.backgroundShimmerFrameLayout?.hideShimmer()
    }

}
