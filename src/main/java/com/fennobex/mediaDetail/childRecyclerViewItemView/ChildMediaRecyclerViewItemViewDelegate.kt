/*
 * Episode rows report play, offline play, sign-up and share requests here; MediaDetailFragment
 * handles them alongside the header's.
 */
package com.fennobex.mediaDetail.childRecyclerViewItemView

import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel

/**
 * Episode row callbacks; the same signatures as the header delegate's, so one fragment serves both.
 */
interface ChildMediaRecyclerViewItemViewDelegate {
    fun play(media: MediaDetailViewModel)
    fun playOffline(media: MediaDetailViewModel)
    fun requireSignUp()
    fun shareOnAny(mediaId: String)
}
