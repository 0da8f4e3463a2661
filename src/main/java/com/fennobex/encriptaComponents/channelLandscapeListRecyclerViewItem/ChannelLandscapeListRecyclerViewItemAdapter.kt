/*
 * Fills a nested list of landscape channel rows from channelViewModels. View holders come from an
 * injected provider, and each one receives the delegate of the enclosing list row. Binding assigns
 * the model at the given position to the holder. channelViewModels is a public var, and replacing
 * it does not notify the adapter here, so the caller must do that.
 */
package com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemModels.ChannelViewModel
import com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem.ChannelLandscapeRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem.ChannelLandscapeRecyclerViewItemViewHolder

public class ChannelLandscapeListRecyclerViewItemAdapter(
                                                         private val parentViewHolder: ChannelLandscapeListRecyclerViewItemViewHolder?,
                                                         private val viewHolderProvider: ViewHolderProvider,
                                                         public var channelViewModels: List<ChannelViewModel> = listOf()) : RecyclerView.Adapter<ChannelLandscapeRecyclerViewItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelLandscapeRecyclerViewItemViewHolder {
        // When there is no parent view holder, the rows are created with a null delegate.
        return viewHolderProvider.channelLandscapeItem(parent, parentViewHolder?.delegate)
    }

    override fun getItemCount(): Int {
        return channelViewModels.size
    }

    override fun onBindViewHolder(holder: ChannelLandscapeRecyclerViewItemViewHolder, position: Int) {
        // The position must be within channelViewModels, which is always true while getItemCount
        // matches the current list.
        holder.channelViewModel = channelViewModels[position]
    }

    /**
     * Lets the caller choose the layout and the view holder subclass for each row.
     */
    interface ViewHolderProvider {
        fun channelLandscapeItem(parent: ViewGroup, delegate: ChannelLandscapeRecyclerViewItemDelegate?): ChannelLandscapeRecyclerViewItemViewHolder;
    }
}
