/*
 * Lets the owner of live event rows handle a tapped live event, given its id and the cell that was
 * tapped.
 */
package com.fennobex.encriptaComponents.liveEventRecyclerViewItem

/**
 * Receives taps on live events that are currently on.
 */
interface LiveEventRecyclerViewItemDelegate {
    fun cellDidTouchOnLiveEventWithId(cell: LiveEventRecyclerViewItemViewHolder, liveEventId: Int)
}
