/*
 * Shows a list of media view models in a RecyclerView. Each row's holder is created through the
 * injected ViewHolderProvider and gets the fragment as its delegate. Binding only assigns the
 * model at the given position to the holder.
 */
package com.fennobex.verticalMediaList

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemModels.MediaViewModel
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder

class VerticalMediaListRecyclerViewAdapter(
    val fragment: VerticalMediaListFragment?,
    private val viewHolderProvider: ViewHolderProvider,
    var mediaViewModels: List<MediaViewModel> = listOf()
) : RecyclerView.Adapter<MediaRecyclerViewItemViewHolder>() {
    interface ViewHolderProvider {
        fun mediaItem(
            parent: ViewGroup,
            delegate: MediaRecyclerViewItemDelegate
        ): MediaRecyclerViewItemViewHolder
    }

    /**
     * Uses the same codes and lookup as the section model's SectionType: from returns null for a
     * code with no exact match.
     */
    enum class SectionType(val value: Int) {
        LIBRARY(1),
        GENRE(2),
        BANNER(4),
        LIVE(8),
        CHANNEL(16),
        PROGRAMMING_GUIDE(32);
        companion object {
            fun from(value: Int): SectionType? {
                for (type in values()) {
                    if (type.value == value) {
                        return type
                    }
                }
                return null
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MediaRecyclerViewItemViewHolder {
        // The fragment must be non-null and implement MediaRecyclerViewItemDelegate, or the cast
        // throws when the first row is created.
        return viewHolderProvider.mediaItem(parent, fragment as MediaRecyclerViewItemDelegate)
    }

    override fun getItemCount(): Int {
        return mediaViewModels.size
    }

    override fun onBindViewHolder(holder: MediaRecyclerViewItemViewHolder, position: Int) {
        holder.mediaViewModel = mediaViewModels[position]
    }
}
