/*
 * Lays out the media detail screen as one RecyclerView list: a header row, a season-selector row
 * only for a BOX whose own children list is non-empty, one row per entry of
 * childrenMediaDetailViewModels, and a final related-media row. Row kinds come purely from
 * position, so getItemCount, getItemViewType and onBindViewHolder must apply the same position
 * arithmetic. The injected ViewHolderProvider builds each holder with the fragment as its
 * delegate. Every created holder is remembered so lifecycle marks reach it and
 * markLifecycleDestroyed can stop its handler work.
 */
package com.fennobex.mediaDetail

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fennobex.encriptaComponents.base.LifecycleRecyclerViewViewHolder
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolderSource
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.mediaDetail.childRecyclerViewItemView.ChildMediaRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.childRecyclerViewItemView.ChildMediaRecyclerViewItemViewHolder
import com.fennobex.mediaDetail.childRecyclerViewItemView.SeasonSelectorRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.childRecyclerViewItemView.SeasonSelectorRecyclerViewItemViewHolder
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewHolder

/**
 * Both view models are read on every count, type and bind call, so after reassigning them the
 * caller must notify the adapter for the rows to change.
 */
class MediaDetailAdapter(
    var mediaDetailViewModel: MediaDetailModels.MediaDetailViewModel? = null,
    var childrenMediaDetailViewModels: List<MediaDetailModels.MediaDetailViewModel>? = null,
    val fragment: MediaDetailFragment,
    val viewHolderProvider: ViewHolderProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ViewType(val rawValue: Int) {
        HEADER(0),
        SEASON_SELECTOR(1),
        CHILD(2),
        RELATED(3),
        ;

        companion object {
            fun from(rawValue: Int): ViewType? = when (rawValue) {
                0 -> HEADER
                1 -> SEASON_SELECTOR
                2 -> CHILD
                3 -> RELATED
                else -> null
            }
        }
    }

    /**
     * Holders are appended on creation and never removed, so markLifecycleDestroyed also reaches
     * holders that are not attached.
     */
    private var viewHolders = mutableListOf<RecyclerView.ViewHolder>()
    /**
     * Reads mediaDetailViewModel.children, not childrenMediaDetailViewModels, so the selector and
     * the child rows are counted from two separate lists.
     */
    private val hasSeasonSelector: Boolean
        get() = mediaDetailViewModel?.type == MediaDetailModels.MediaDetailViewModel.MediaDetailType.BOX && mediaDetailViewModel?.children != null && mediaDetailViewModel!!.children!!.isNotEmpty()

    interface ViewHolderProvider {
        fun headerViewHolder(
            parent: ViewGroup,
            delegate: MediaDetailHeaderRecyclerViewItemViewDelegate
        ): MediaDetailHeaderRecyclerViewItemViewHolder
        fun seasonSelectorViewHolder(
            parent: ViewGroup,
            delegate: SeasonSelectorRecyclerViewItemViewDelegate
        ): SeasonSelectorRecyclerViewItemViewHolder
        fun childViewHolder(
            parent: ViewGroup,
            delegate: ChildMediaRecyclerViewItemViewDelegate
        ): ChildMediaRecyclerViewItemViewHolder
        fun relatedViewHolder(
            parent: ViewGroup,
            delegate: MediaRecyclerViewItemDelegate
        ): MediaListRecyclerViewItemViewHolder
    }

    /**
     * The fragment is passed as the delegate for every row kind, so it must implement all four
     * delegate interfaces; getItemViewType only returns the four defined raw values.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type = ViewType.from(viewType)
        val holder = when (type) {
            ViewType.HEADER -> {
                viewHolderProvider.headerViewHolder(parent, fragment)
            }
            ViewType.SEASON_SELECTOR -> {
                viewHolderProvider.seasonSelectorViewHolder(parent, fragment)
            }
            ViewType.CHILD -> {
                viewHolderProvider.childViewHolder(parent, fragment)
            }
            ViewType.RELATED -> {
                viewHolderProvider.relatedViewHolder(parent, fragment)
            }
            null -> {
                // Unknown view types fall back to the header
                viewHolderProvider.headerViewHolder(parent, fragment)
            }
        }
        viewHolders.add(holder)
        (holder as? LifecycleRecyclerViewViewHolder)?.markCreated()
        return holder
    }

    override fun getItemCount(): Int {
        val seasonSelectorCount = if (hasSeasonSelector) 1 else 0
        val childrenCount = childrenMediaDetailViewModels?.size ?: 0
        // Header and related rows are always present, so the count is at least 2; a BOX with
        // children and three child models gives 1 + 1 + 3 + 1 = 6.
        return 1 + seasonSelectorCount + childrenCount + 1
    }

    /**
     * Position 1 is the selector only when one exists, otherwise it falls to the last-row test or
     * the child case; in the six-row example, 0 is the header, 1 the selector, 2 to 4 children and
     * 5 related.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> ViewType.HEADER.rawValue
            position == 1 && hasSeasonSelector -> ViewType.SEASON_SELECTOR.rawValue
            position == itemCount - 1 -> ViewType.RELATED.rawValue
            else -> ViewType.CHILD.rawValue
        }
    }

    /**
     * Only the cast matching the position is used, so a holder of the wrong type is left unbound
     * instead of throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val headerVH = holder as? MediaDetailHeaderRecyclerViewItemViewHolder
        val seasonSelectorVH = holder as? SeasonSelectorRecyclerViewItemViewHolder
        val mediaListVH = holder as? MediaListRecyclerViewItemViewHolder
        val childMediaVH = holder as? ChildMediaRecyclerViewItemViewHolder

        when {
            position == 0 -> headerVH?.mediaDetailViewModel = mediaDetailViewModel
            position == 1 && hasSeasonSelector -> {
                // A missing season title becomes an empty tab name, and with no stored selection
                // the first tab is selected.
                val seasonNames = mediaDetailViewModel?.children?.map { it.title.orEmpty() }
                seasonSelectorVH?.setTabNames(
                    seasonNames,
                    fragment.viewModel.currentlySelectedSeason ?: 0
                )
            }
            position == itemCount - 1 -> {
                mediaDetailViewModel?.let {
                    mediaListVH?.source = MediaListRecyclerViewItemViewHolderSource.RelatedTo(it.id)
                }
            }
            else -> {
                // Removes the header and any selector from the index: in the six-row example,
                // position 2 maps to child 0 and position 4 to child 2.
                val childPosition = position - 1 - if (hasSeasonSelector) 1 else 0
                childMediaVH?.mediaDetailViewModel = childrenMediaDetailViewModels?.get(childPosition)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? LifecycleRecyclerViewViewHolder)?.markAttach()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? LifecycleRecyclerViewViewHolder)?.markDetach()
    }

    /**
     * Call when the screen is destroyed; removeCallbacksAndMessages(null) clears every pending
     * callback and message on each handler.
     */
    fun markLifecycleDestroyed() {
        viewHolders.forEach {
            (it as? LifecycleRecyclerViewViewHolder)?.markDestroyed()
            // The header's and the episodes' download refresh loops end with the screen.
            (it as? MediaDetailHeaderRecyclerViewItemViewHolder)?.handler?.removeCallbacksAndMessages(null)
            (it as? ChildMediaRecyclerViewItemViewHolder)?.handler?.removeCallbacksAndMessages(null)
        }
    }
}
