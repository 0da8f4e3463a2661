/*
 * Binds a section row holding a title, a section image, a loading indicator and a horizontal list
 * of landscape media items. setupView assigns these views, builds the list adapter with a provider
 * that inflates each child row from item_single_media_landscape, and calls the base setup last.
 */
package br.com.evvonex.android.modules.encriptaComponents.mediaLandscapeListRecyclerViewItem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.evvonex.android.R
import br.com.evvonex.android.modules.encriptaComponents.mediaLandscapeRecyclerViewItem.AppMediaLandscapeRecyclerViewItemViewHolder

import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemAdapter
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem.MediaLandscapeRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem.MediaLandscapeRecyclerViewItemViewHolder

class AppMediaLandscapeListRecyclerViewItemViewHolder(
    itemView: View,
    context: Context,
    delegate: MediaLandscapeRecyclerViewItemDelegate?
) : MediaLandscapeListRecyclerViewItemViewHolder(itemView, context, delegate) {

    override fun setupView(view: View) {
        this.titleTxt = view.findViewById(R.id.titleTxt)
        this.sectionImg = view.findViewById(R.id.sectionImg)
        this.recyclerView = view.findViewById(R.id.recyclerView)
        this.loadingPb = view.findViewById(R.id.loadingPb)
        this.mediaLandscapeListAdapter = MediaLandscapeListRecyclerViewItemAdapter(this, object : MediaLandscapeListRecyclerViewItemAdapter.ViewHolderProvider {
            // The delegate argument is not used here: each child gets this outer holder's own
            // delegate property, so all children share the row's delegate whatever the adapter
            // passes in.
            override fun mediaLandscapeItem(parent: ViewGroup, delegate: MediaLandscapeRecyclerViewItemDelegate?): MediaLandscapeRecyclerViewItemViewHolder {
                return AppMediaLandscapeRecyclerViewItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_single_media_landscape, parent, false),
                    parent.context, this@AppMediaLandscapeListRecyclerViewItemViewHolder.delegate
                )
            }

        })
        // Called after all four views and the adapter are assigned, so they are set when the base
        // implementation runs.
        super.setupView(view)
    }
}
