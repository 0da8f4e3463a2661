/*
 * A callback contract the media detail header uses to hand user actions to its host: playback
 * variants, subscribing, sign-up, purchase or rental, an error display, and sharing to several
 * targets. Play, purchase and rent receive the media model, while share calls receive only the
 * media id.
 */
package com.fennobex.mediaDetail.headerRecyclerViewItemView

import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel

interface MediaDetailHeaderRecyclerViewItemViewDelegate{
        fun play(media:MediaDetailViewModel)
        fun playOffline(media:MediaDetailViewModel)
        fun playTrailer(media:MediaDetailViewModel)
        /**
         * Unlike the other media actions, subscribe accepts a null model.
         */
        fun subscribe(media:MediaDetailViewModel?)
        fun requireSignUp()
        fun shareOnAny(mediaId: String)
        fun shareOnFacebook(mediaId: String)
        fun shareOnTelegram(mediaId: String)
        fun shareOnWhatsApp(mediaId: String)
        fun shareOnTwitter(mediaId: String)
        fun purchase(media:MediaDetailViewModel)
        fun rent(media:MediaDetailViewModel)
        fun showCannotTransactError()
    }
