/*
 * Binds a row that shows a title above a horizontal list of live events. setupView looks up the
 * row's views, builds the inner list adapter with a provider that creates each child holder, and
 * only then hands over to the base setup.
 */
package br.com.evvonex.android.modules.encriptaComponents.liveEventListRecyclerViewItem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.evvonex.android.R
import br.com.evvonex.android.modules.encriptaComponents.liveEventRecyclerViewItem.AppLiveEventRecyclerViewItemViewHolder

import com.fennobex.encriptaComponents.liveEventListRecyclerViewItem.LiveEventListRecyclerViewItemAdapter
import com.fennobex.encriptaComponents.liveEventListRecyclerViewItem.LiveEventListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.liveEventRecyclerViewItem.LiveEventRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.liveEventRecyclerViewItem.LiveEventRecyclerViewItemViewHolder

class AppLiveEventListRecyclerViewItemViewHolder(
    itemView: View,
    context: Context,
    delegate: LiveEventRecyclerViewItemDelegate?
) : LiveEventListRecyclerViewItemViewHolder(itemView, context, delegate) {

    override fun setupView(view: View) {
        this.recyclerView = view.findViewById(R.id.recyclerView)
        this.titleTxt = view.findViewById(R.id.titleTxt)
        this.liveEventListAdapter = LiveEventListRecyclerViewItemAdapter(this, object : LiveEventListRecyclerViewItemAdapter.ViewHolderProvider {
            override fun liveEventItem(parent: ViewGroup, delegate: LiveEventRecyclerViewItemDelegate?): LiveEventRecyclerViewItemViewHolder {
                // Inflating with attachToRoot false lets the RecyclerView attach the child itself,
                // while parent still supplies layout params; the delegate passed into
                // liveEventItem is forwarded unchanged.
                return AppLiveEventRecyclerViewItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_single_live_event, parent, false),
                    parent.context, delegate
                )
            }

        })
        // Runs last, so recyclerView, titleTxt and liveEventListAdapter are already assigned when
        // the base implementation runs.
        super.setupView(view)
    }
}
