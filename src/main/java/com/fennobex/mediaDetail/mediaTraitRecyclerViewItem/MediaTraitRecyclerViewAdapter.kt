/*
 * Feeds a fixed list of trait strings to a RecyclerView, one row per string. Each row is inflated
 * from a layout looked up by name, and binding hands the string to the holder, which displays it.
 */
package com.fennobex.mediaDetail.mediaTraitRecyclerViewItem

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.xmlInjector.getLayoutId

class MediaTraitRecyclerViewAdapter(private val traits:List<String>): RecyclerView.Adapter<MediaTraitRecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaTraitRecyclerViewHolder {
        // The layout id comes from getLayoutId with the layout's name rather than from a
        // compile-time R reference.
        val layoutId = getLayoutId(parent.context, "item_media_trait_recycler_view")
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's params apply.
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(layoutId, parent, false)
        return MediaTraitRecyclerViewHolder(itemView, parent.context)
    }

    override fun getItemCount(): Int {
        return this.traits.size
    }

    override fun onBindViewHolder(holder: MediaTraitRecyclerViewHolder, position: Int) {
        holder.trait = this.traits[position]
    }
}
