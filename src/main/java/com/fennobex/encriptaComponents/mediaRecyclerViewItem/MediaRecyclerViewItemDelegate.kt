/*
 * Callbacks a media cell uses to report a tap on a media item or a section, and to ask its host to
 * hide a section's empty cell.
 */
package com.fennobex.encriptaComponents.mediaRecyclerViewItem

import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder

interface MediaRecyclerViewItemDelegate {
    fun cellDidTouchOnMediaWithId(cell: MediaRecyclerViewItemViewHolder, mediaId: Int)
    fun cellDidTouchOnSectionWithId(cell: MediaListRecyclerViewItemViewHolder, sectionId: Int)
    fun hideEmptyCell(sectionId: Int)
}
