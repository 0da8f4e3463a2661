/*
 * Adapts the shared landscape channel item holder to this app by wiring its image view and
 * horizontal placeholder, then running the base setup.
 */
package br.com.evvonex.android.modules.encriptaComponents.channelLandscapeRecyclerViewItem

import android.content.Context
import android.view.View

import br.com.evvonex.android.R

import com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem.ChannelLandscapeRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem.ChannelLandscapeRecyclerViewItemViewHolder

class AppChannelLandscapeRecyclerViewItemViewHolder(
    itemView: View,
    context: Context,
    delegate: ChannelLandscapeRecyclerViewItemDelegate?
) :

    ChannelLandscapeRecyclerViewItemViewHolder(itemView, context, delegate) {

    override fun setupView(view: View) {
        imageView = view.findViewById(R.id.imageView)
        placeholderImageId = R.drawable.placeholder_horizontal
        // Kept after the assignments so the base setup finds the image view and placeholder
        // already set.
        super.setupView(view)
    }
}
