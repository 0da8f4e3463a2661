/*
 * Adapts the shared channel list row to this app's layout. Setup finds the nested list, title,
 * section image and progress bar, and creates the inner adapter. That adapter's provider inflates
 * the single-channel layout and wraps it in the app's channel item holder; only after that does
 * the base setup run.
 */
package br.com.evvonex.android.modules.encriptaComponents.channelListRecyclerViewItem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.evvonex.android.R
import br.com.evvonex.android.modules.encriptaComponents.channelRecyclerViewItem.AppChannelRecyclerViewItemViewHolder

import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemAdapter
import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelRecyclerViewItem.ChannelRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.channelRecyclerViewItem.ChannelRecyclerViewItemViewHolder

class AppChannelListRecyclerViewItemViewHolder(
    itemView: View,
    context: Context,
    delegate: ChannelRecyclerViewItemDelegate?
) :

    ChannelListRecyclerViewItemViewHolder(itemView, context, delegate) {

    override fun setupView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        titleTxt = view.findViewById(R.id.titleTxt)
        sectionImg = view.findViewById(R.id.sectionImg)
        loadingPb = view.findViewById(R.id.loadingPb)
        // Each provider call inflates a new child view and returns a new holder, passing along the
        // delegate it is given.
        channelListAdapter =
            ChannelListRecyclerViewItemAdapter(
                this,
                object : ChannelListRecyclerViewItemAdapter.ViewHolderProvider {
                    override fun channelItem(
                        parent: ViewGroup,
                        delegate: ChannelRecyclerViewItemDelegate?
                    ): ChannelRecyclerViewItemViewHolder {
                        // attachToRoot is false because the RecyclerView attaches item views
                        // itself; the parent is passed only for layout params.
                        val view = LayoutInflater.from(parent.context).inflate(
                            R.layout.item_single_channel,
                            parent,
                            false
                        )
                        return AppChannelRecyclerViewItemViewHolder(view, parent.context, delegate)
                    }
                }
            )
        // Last, so the base setup sees the adapter and views assigned.
        super.setupView(view)
    }

}
