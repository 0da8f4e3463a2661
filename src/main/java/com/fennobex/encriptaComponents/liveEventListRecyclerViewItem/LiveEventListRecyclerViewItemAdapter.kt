/*
 * Feeds a list of live event models into a RecyclerView. The supplied provider builds each row's
 * view holder, and each row gets its model by assignment when bound. The provider receives the
 * parent holder's delegate, so all rows report to the same delegate as the enclosing cell.
 */
package com.fennobex.encriptaComponents.liveEventListRecyclerViewItem

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fennobex.encriptaComponents.liveEventRecyclerViewItem.LiveEventRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.liveEventRecyclerViewItem.LiveEventRecyclerViewItemViewHolder

/**
 * Assigning a new list here does not refresh the rows by itself; only getItemCount and
 * onBindViewHolder read it.
 */
class LiveEventListRecyclerViewItemAdapter(private val parentViewHolder: LiveEventListRecyclerViewItemViewHolder?, private val viewHolderProvider: LiveEventListRecyclerViewItemAdapter.ViewHolderProvider, var liveEventViewModels: List<LiveEventListRecyclerViewItemModels.LiveEventViewModel> = listOf()) : RecyclerView.Adapter<LiveEventRecyclerViewItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveEventRecyclerViewItemViewHolder {
        // The delegate is null when no parent view holder was given.
        return viewHolderProvider.liveEventItem(parent, parentViewHolder?.delegate)
    }

    override fun getItemCount(): Int {
        return liveEventViewModels.size
    }

    override fun onBindViewHolder(holder: LiveEventRecyclerViewItemViewHolder, position: Int) {
        holder.liveEventViewModel = liveEventViewModels[position]
    }

    /**
     * Builds row view holders, so the caller decides the layout and the holder subclass.
     */
    interface ViewHolderProvider {
        fun liveEventItem(parent: ViewGroup, delegate: LiveEventRecyclerViewItemDelegate?) : LiveEventRecyclerViewItemViewHolder
    }
}
