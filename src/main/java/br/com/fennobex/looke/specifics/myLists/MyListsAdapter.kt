/*
 * Feeds a RecyclerView exactly two media-list rows, watch later and then favorites, each shown by
 * an app view holder tied to the fragment. Holders are told when they attach to and detach from
 * the window. The adapter keeps every holder it creates, so markLifecycleDestroyed can reach them
 * all later.
 */
package br.com.fennobex.looke.specifics.myLists

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.encriptaComponents.mediaListRecyclerViewItem.AppMediaListRecyclerViewItemViewHolder
import br.com.evvonex.android.specifics.myLists.MyListsFragment
import com.fennobex.encriptaComponents.base.LifecycleRecyclerViewViewHolder
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolderSource

class MyListsAdapter(val fragment: MyListsFragment): RecyclerView.Adapter<MediaListRecyclerViewItemViewHolder>() {

    /**
     * Grows by one for each created holder and is never cleared, so holders that RecyclerView
     * recycles or drops still get the destroy signal.
     */
    private var viewHolders: MutableList<RecyclerView.ViewHolder> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaListRecyclerViewItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media_list, parent, false) as ConstraintLayout

        return AppMediaListRecyclerViewItemViewHolder(view, parent.context, fragment).also {
            viewHolders.add(it)
            // Lifecycle-aware holders are marked created as soon as they exist, before any attach
            // event.
            if (it is LifecycleRecyclerViewViewHolder) it.markCreated()
        }
    }

    override fun onBindViewHolder(holder: MediaListRecyclerViewItemViewHolder, position: Int) {
        // The mapping is fixed: 0 is watch later and 1 is favorites. getItemCount rules out any
        // other position, so no else branch is needed.
        when (position) {
            0 -> holder.source = MediaListRecyclerViewItemViewHolderSource.WatchLater()
            1 -> holder.source = MediaListRecyclerViewItemViewHolderSource.Favorites()
        }
    }

    override fun getItemCount(): Int {
        return 2
    }

    override fun onViewAttachedToWindow(holder: MediaListRecyclerViewItemViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.markAttach()
    }

    override fun onViewDetachedFromWindow(holder: MediaListRecyclerViewItemViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.markDetach()
    }

    fun markLifecycleDestroyed() {
        viewHolders.forEach { if (it is LifecycleRecyclerViewViewHolder) it.markDestroyed() }
    }

}
