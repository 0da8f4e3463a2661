/*
 * Listener told when a channel cell is tapped, given that cell and its channel id.
 */
package com.fennobex.encriptaComponents.channelRecyclerViewItem

interface ChannelRecyclerViewItemDelegate {
    fun cellDidTouchOnChannelWithId(cell: ChannelRecyclerViewItemViewHolder, channelId: Int)
    fun hideEmptyCell(sectionId: Int)
}
