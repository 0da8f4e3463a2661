/*
 * Adapts the shared channel item holder to this app by wiring its image view and the vertical
 * placeholder, unlike the landscape and banner holders, which use the horizontal one.
 */
package br.com.evvonex.android.modules.encriptaComponents.channelRecyclerViewItem

import android.content.Context
import android.view.View

import br.com.evvonex.android.R

import com.fennobex.encriptaComponents.channelRecyclerViewItem.ChannelRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.channelRecyclerViewItem.ChannelRecyclerViewItemViewHolder

class AppChannelRecyclerViewItemViewHolder : ChannelRecyclerViewItemViewHolder {

    constructor(itemView: View, context: Context, delegate: ChannelRecyclerViewItemDelegate?): super(itemView, context, delegate)

    override fun setupView(view: View) {
        imageView = view.findViewById(R.id.imageView)
        placeholderImageId = R.drawable.placeholder_vertical
        // Runs after both assignments so they are set first.
        super.setupView(view)
    }
}
