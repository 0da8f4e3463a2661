/*
 * Adapts the shared landscape channel list row to this app's layout. Setup looks up the title,
 * section image, nested list and progress bar. It then builds the inner adapter with a provider
 * that inflates the single landscape channel layout and wraps it in the app's landscape item
 * holder, and finally runs the base setup.
 */
package br.com.evvonex.android.modules.encriptaComponents.channelLandscapeListRecyclerViewItem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.evvonex.android.R
import br.com.evvonex.android.modules.encriptaComponents.channelLandscapeRecyclerViewItem.AppChannelLandscapeRecyclerViewItemViewHolder

import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemAdapter
import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem.ChannelLandscapeRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem.ChannelLandscapeRecyclerViewItemViewHolder

class AppChannelLandscapeListRecyclerViewItemViewHolder(
    itemView: View,
    context: Context,
    delegate: ChannelLandscapeRecyclerViewItemDelegate?
) :

    ChannelLandscapeListRecyclerViewItemViewHolder(itemView, context, delegate) {

    override fun setupView(view: View) {

        titleTxt = view.findViewById(R.id.titleTxt)
        sectionImg = view.findViewById(R.id.sectionImg)
        recyclerView = view.findViewById(R.id.recyclerView)
        loadingPb = view.findViewById(R.id.loadingPb)

        // The adapter gets this holder and an anonymous provider; each provider call inflates a
        // new child view and returns a new holder, passing on the delegate it receives.
        channelLandscapeListAdapter =
            ChannelLandscapeListRecyclerViewItemAdapter(
                this,
                object : ChannelLandscapeListRecyclerViewItemAdapter.ViewHolderProvider {
                    override fun channelLandscapeItem(
                        parent: ViewGroup,
                        delegate: ChannelLandscapeRecyclerViewItemDelegate?
                    ): ChannelLandscapeRecyclerViewItemViewHolder {
                        // Inflating with attachToRoot false lets the parent supply layout params
                        // while leaving attachment to the RecyclerView.
                        val view = LayoutInflater.from(parent.context).inflate(
                            R.layout.item_single_channel_landscape,
                            parent,
                            false
                        )
                        return AppChannelLandscapeRecyclerViewItemViewHolder(view, parent.context, delegate)
                    }
                }
            )

        // Last, so the base setup sees the views and adapter already assigned.
        super.setupView(view)
    }

}
