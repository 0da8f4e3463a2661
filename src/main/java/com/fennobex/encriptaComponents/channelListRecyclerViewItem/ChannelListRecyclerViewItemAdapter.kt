/*
 * Adapts a list of channel view models to a RecyclerView. A ViewHolderProvider creates the
 * holders, and each holder gets the parent holder's delegate. Binding only assigns the model at
 * the position to the holder.
 */
package com.fennobex.encriptaComponents.channelListRecyclerViewItem

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemModels.ChannelViewModel
import com.fennobex.encriptaComponents.channelRecyclerViewItem.ChannelRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.channelRecyclerViewItem.ChannelRecyclerViewItemViewHolder

/**
 * ChannelListRecyclerViewItemAdapter component adapter.
 */
class ChannelListRecyclerViewItemAdapter(
    private val parentViewHolder: ChannelListRecyclerViewItemViewHolder?,
    private val viewHolderProvider: ViewHolderProvider,
    var channelViewModels: List<ChannelViewModel> = listOf()
) : RecyclerView.Adapter<ChannelRecyclerViewItemViewHolder>() {
    /**
     * Lets the caller choose which holder subclass and layout each item uses.
     */
    interface ViewHolderProvider {

        fun channelItem(
            parent: ViewGroup,
            delegate: ChannelRecyclerViewItemDelegate?
        ): ChannelRecyclerViewItemViewHolder
    }

    /**
     * The delegate passed on is null when no parent view holder was given.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChannelRecyclerViewItemViewHolder = viewHolderProvider.channelItem(parent, this.parentViewHolder?.delegate)

    override fun getItemCount(): Int = this.channelViewModels.count()

    override fun onBindViewHolder(holder: ChannelRecyclerViewItemViewHolder, position: Int) {
        // Replacing channelViewModels changes only what later count and bind calls read. Nothing
        // here notifies the RecyclerView.
        holder.channelViewModel = this.channelViewModels[position]
    }
}
