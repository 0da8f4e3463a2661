/*
 * Callbacks a landscape media cell sends to its owner: a touch on a section, a touch on a media
 * item, and a request to hide the empty cell of a section.
 */
package com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem

import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolder

interface MediaLandscapeRecyclerViewItemDelegate {
    fun cellDidTouchOnSectionWithId(cell: MediaLandscapeListRecyclerViewItemViewHolder, sectionId: Int)
    /**
     * Passes the touched holder together with the view model it currently shows.
     */
    fun cellDidTouchOnMedia(cell: MediaLandscapeRecyclerViewItemViewHolder, mediaViewModel: MediaLandscapeListRecyclerViewItemModels.MediaViewModel)
    fun hideEmptyCell(sectionId: Int)
}
