/*
 * Binds a single live-event row by giving the base holder its image view and a horizontal
 * placeholder drawable before the base setup runs.
 */
package br.com.evvonex.android.modules.encriptaComponents.liveEventRecyclerViewItem

import android.content.Context
import android.view.View

import br.com.evvonex.android.R

import com.fennobex.encriptaComponents.liveEventRecyclerViewItem.LiveEventRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.liveEventRecyclerViewItem.LiveEventRecyclerViewItemViewHolder

class AppLiveEventRecyclerViewItemViewHolder(
    itemView: View,
    context: Context,
    delegate: LiveEventRecyclerViewItemDelegate?
) : LiveEventRecyclerViewItemViewHolder(itemView, context, delegate) {

    override fun setupView(view: View) {
        this.imageView = view.findViewById(R.id.imageView)
        // Set before super.setupView, so the value is in place when the base implementation runs.
        this.placeholderImageId = R.drawable.placeholder_horizontal
        super.setupView(view)
    }
}
