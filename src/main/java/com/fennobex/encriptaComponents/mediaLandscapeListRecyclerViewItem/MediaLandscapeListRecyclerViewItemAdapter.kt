/*
 * Turns a list of MediaViewModel items into rows built by an injected ViewHolderProvider, so
 * callers choose the concrete holder layout. Each new holder receives the parent holder's
 * delegate, and binding just assigns the item to the holder's mediaViewModel.
 */
package com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels.MediaViewModel
import com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem.MediaLandscapeRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem.MediaLandscapeRecyclerViewItemViewHolder

class MediaLandscapeListRecyclerViewItemAdapter(
        private val parentViewHolder: MediaLandscapeListRecyclerViewItemViewHolder?,
        private val viewHolderProvider: ViewHolderProvider,
        var mediaViewModels: List<MediaViewModel> = listOf(),
) : RecyclerView.Adapter<MediaLandscapeRecyclerViewItemViewHolder>() {

    interface ViewHolderProvider {
        fun mediaLandscapeItem(parent: ViewGroup, delegate: MediaLandscapeRecyclerViewItemDelegate?): MediaLandscapeRecyclerViewItemViewHolder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaLandscapeRecyclerViewItemViewHolder {
        // viewType is ignored, so every row uses one kind of holder, and the delegate is null when
        // there is no parent holder.
        return viewHolderProvider.mediaLandscapeItem(parent, parentViewHolder?.delegate)
    }

    override fun getItemCount() = mediaViewModels.size

    override fun onBindViewHolder(holder: MediaLandscapeRecyclerViewItemViewHolder, position: Int) {
        // position must be below mediaViewModels.size, or the lookup throws.
        holder.mediaViewModel = mediaViewModels[position]
    }
}
