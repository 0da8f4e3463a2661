/*
 * Binds a section row with a title, a section image, a loading indicator and a horizontal list of
 * media items. setupView looks these views up, creates the list adapter with a provider that
 * builds each child from item_single_media, and only then calls the base setup.
 */
package br.com.evvonex.android.modules.encriptaComponents.mediaListRecyclerViewItem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.evvonex.android.R
import br.com.evvonex.android.modules.encriptaComponents.mediaRecyclerViewItem.AppMediaRecyclerViewItemViewHolder

import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemAdapter
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder

class AppMediaListRecyclerViewItemViewHolder(
    itemView: View,
    context: Context,
    delegate: MediaRecyclerViewItemDelegate?
) : MediaListRecyclerViewItemViewHolder(itemView, context, delegate) {

    override fun setupView(view: View) {
        this.titleTxt = view.findViewById(R.id.titleTxt)
        this.sectionImg = view.findViewById(R.id.sectionImg)
        this.recyclerView = view.findViewById(R.id.recyclerView)
        this.loadingPb = view.findViewById(R.id.loadingPb)
        this.mediaListAdapter = MediaListRecyclerViewItemAdapter(this, object : MediaListRecyclerViewItemAdapter.ViewHolderProvider {
            override fun mediaItem(parent: ViewGroup, delegate: MediaRecyclerViewItemDelegate?): MediaRecyclerViewItemViewHolder {
                // Inflated with attachToRoot false so the RecyclerView attaches the child; the
                // child gets this row holder's delegate property rather than the delegate argument
                // of mediaItem.
                return AppMediaRecyclerViewItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_single_media, parent, false),
                    parent.context, this@AppMediaListRecyclerViewItemViewHolder.delegate
                )
            }

        })
        // Runs after the fields above are assigned, so the base implementation sees them set.
        super.setupView(view)
    }
}
