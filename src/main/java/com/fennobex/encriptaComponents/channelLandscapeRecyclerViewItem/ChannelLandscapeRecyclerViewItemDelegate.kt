/*
 * Lets the screen that owns landscape channel rows handle a tapped channel by its id and drop a
 * section that came back without channels.
 */
package com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem

/**
 * Receives taps and empty-section notices from landscape channel cells.
 */
interface ChannelLandscapeRecyclerViewItemDelegate {
    fun cellDidTouchOnChannelWithId(cell: ChannelLandscapeRecyclerViewItemViewHolder, channelId: Int)
    fun hideEmptyCell(sectionId: Int)
}
