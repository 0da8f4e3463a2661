/*
 * A tapped season tab reports here; MediaDetailFragment forwards the index to selectSeason.
 */
package com.fennobex.mediaDetail.childRecyclerViewItemView

interface SeasonSelectorRecyclerViewItemViewDelegate {
    /** index is the tab's position, which is the season's position among the series' children. */
    fun cellDidRequestSeasonWithIndex(cell: SeasonSelectorRecyclerViewItemViewHolder, index: Int)
}
