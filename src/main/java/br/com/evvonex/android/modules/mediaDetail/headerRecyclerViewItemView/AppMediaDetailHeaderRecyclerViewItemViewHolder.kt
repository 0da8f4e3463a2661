/*
 * Supplies the media detail header holder with its layout views and drawable resources before
 * handing control to the shared base setup. setupView first fills each view field from the header
 * layout by id. It then sets the vertical and horizontal placeholders and the image sets for age
 * ratings, favorites and watch later, and only after that calls the base implementation.
 */
package br.com.evvonex.android.modules.mediaDetail.headerRecyclerViewItemView

import android.content.Context
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import br.com.evvonex.android.R

import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailImages
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewHolder

/** [MediaDetailHeaderRecyclerViewItemViewHolder] implementation. */
class AppMediaDetailHeaderRecyclerViewItemViewHolder(
    constraintLayout: ConstraintLayout,
    context: Context,
    delegate: MediaDetailHeaderRecyclerViewItemViewDelegate?
) : MediaDetailHeaderRecyclerViewItemViewHolder(
    constraintLayout,
    context,
    delegate) {

    /**
     * Each findViewById result is cast to the type of the field it is assigned to, so a layout
     * view of another type fails with a ClassCastException at runtime.
     */
    override fun setupView(view: ViewGroup) {
        coverImageView = view.findViewById(R.id.coverImageView)
        backgroundImageView = view.findViewById(R.id.backgroundImageView)
        trailerImageView = view.findViewById(R.id.trailerImageView)
        titleTxt = view.findViewById(R.id.titleTxt)
        censureImageView = view.findViewById(R.id.censureImageView)
        descriptionTextView = view.findViewById(R.id.descriptionTextView)
        detailTextView = view.findViewById(R.id.detailTextView)
        purchaseButton = view.findViewById(R.id.purchaseButton)
        rentButton = view.findViewById(R.id.rentButton)
        ratingBar = view.findViewById(R.id.ratingBar)
        addToWatchLaterButton = view.findViewById(R.id.addToWatchLaterButton)
        addToFavoritesButton = view.findViewById(R.id.addToFavoritesButton)
        traitsRecyclerView = view.findViewById(R.id.traitsRecyclerView)
        rentalDiscountDescriptionTxt = view.findViewById(R.id.rentalDiscountDescriptionTxt)
        purchaseDiscountDescriptionTxt = view.findViewById(R.id.purchaseDiscountDescriptionTxt)
        subscribeButton = view.findViewById(R.id.subscribeButton)
        shareButton = view.findViewById(R.id.shareButton)
        downloadContainer = view.findViewById(R.id.downloadContainer)
        downloadButton = view.findViewById(R.id.downloadButton)
        downloadProgressBar = view.findViewById(R.id.downloadProgressBar)

        // Placeholder drawables for vertical and horizontal images, set before the base setup
        // runs.
        verticalPlaceholderImageId = R.drawable.placeholder_vertical
        horizontalPlaceholderImageId = R.drawable.placeholder_horizontal

        // Maps each age rating to its badge drawable, with age_l as the no-censorship image, and
        // gives filled and unfilled icons for the on and off states of favorite and watch later.
        mediaDetailImages = MediaDetailImages(

            ageRatingImages = MediaDetailImages.AgeRatingImages(
                noCensorImage = R.drawable.age_l,
                age10 = R.drawable.age_10,
                age12 = R.drawable.age_12,
                age14 = R.drawable.age_14,
                age16 = R.drawable.age_16,
                age18 = R.drawable.age_18
            ),

            favoriteImages = MediaDetailImages.FavoriteImages(
                favorited = R.drawable.star_filled,
                notFavorited = R.drawable.star_unfilled
            ),

            watchLaterImages = MediaDetailImages.WatchLaterImages(
                watchLater = R.drawable.clock_filled,
                notWatchLater = R.drawable.clock_unfilled
            )
        )

        // Must stay after every assignment above, since the base setup runs with whatever the
        // fields hold at this point.
        super.setupView(view)
    }
}
