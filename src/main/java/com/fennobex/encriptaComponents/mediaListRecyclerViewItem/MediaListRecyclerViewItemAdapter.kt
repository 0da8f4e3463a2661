/*
 * Inner adapter of a media list row: it binds one media holder per view model, and every holder is
 * built through the provider and handed the parent row's delegate.
 */
package com.fennobex.encriptaComponents.mediaListRecyclerViewItem

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder

class MediaListRecyclerViewItemAdapter(
    private val parentViewHolder: MediaListRecyclerViewItemViewHolder?,
    val viewHolderProvider: MediaListRecyclerViewItemAdapter.ViewHolderProvider,
    var mediaViewModels: List<MediaListRecyclerViewItemModels.MediaViewModel> = listOf()
) : RecyclerView.Adapter<MediaRecyclerViewItemViewHolder>() {
    interface ViewHolderProvider {
        fun mediaItem(parent: ViewGroup, delegate: MediaRecyclerViewItemDelegate?): MediaRecyclerViewItemViewHolder
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MediaRecyclerViewItemViewHolder {
        // viewType is ignored, so every item uses the same kind of holder; without a parent row
        // the delegate is null.
        return viewHolderProvider.mediaItem(parent, parentViewHolder?.delegate)
    }

    override fun getItemCount(): Int {
        return mediaViewModels.size
    }

    override fun onBindViewHolder(holder: MediaRecyclerViewItemViewHolder, position: Int) {
        // Binding only assigns the model; the holder decides how to show it.
        holder.mediaViewModel = mediaViewModels[position]
    }
}
