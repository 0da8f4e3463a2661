/*
 * Defines the data passed between the stages of a media detail screen. Request classes carry ids,
 * paging, a device id and a Context. Response classes wrap the raw Media or list of Media together
 * with an optional Throwable. ViewModel classes hold the display-ready values built from those
 * responses. MediaDetailViewModel nests children of its own type, and the enums map integer raw
 * values to named constants.
 */
package com.fennobex.mediaDetail

import android.content.Context
import com.fennobex.ottvs.models.Media

/**
 * Has no members of its own and is used only as a namespace that groups the nested models by use
 * case.
 */
class MediaDetailModels {
    /**
     * Every field is nullable and only id, isAudioOnly and percentageSeen have defaults, so
     * callers must pass the rest explicitly. isInWatchLater and isInFavorites are var so they can
     * be flipped on an existing instance.
     */
    class MediaDetailViewModel(
            val id: Int = 0,
            val uniqueName: String?,
            val title: String?,
            val description: String?,
            val moreInformation: String?,
            val dashStreamingURL: String?,
            val portraitImageURL: String?,
            val landscapeImageURL: String?,
            val landscapeImageURLs: List<String>?,
            val type: MediaDetailType?,
            val children: List<MediaDetailViewModel>?,
            val url: String?,
            val canRentOrPurchase: Boolean?,
            val isRentedOrPurchased: Boolean?,
            val isExpired: Boolean?,
            val isFree: Boolean?,
            val planTier: Int?,
            val rentPrice: Double?,
            val purchasePrice: Double?,
            val rentalDiscounts: List<DiscountViewModel>?,
            val purchaseDiscounts: List<DiscountViewModel>?,
            val traits: List<String>?,
            var isInWatchLater: Boolean?,
            var isInFavorites: Boolean?,
            val rating: Double?,
            val ageRestriction: Int?,
            val isPlayable: Boolean?,
            val hasTrailer: Boolean?,
            val isAudioOnly: Boolean? = null,
            val percentageSeen: Double? = null
    ) {
        /**
         * One price option tied to a subPlanId, with its discount kept next to the price.
         */
        class DiscountViewModel(
                val price: Double,
                val discount: Double,
                val subPlanId: Int
        )

        /**
         * The raw values 1, 2, 4, 8 and 16 are distinct bits, and ALL is 31, which is their sum.
         */
        enum class MediaDetailType(val rawValue: Int) {
            NONE(0),
            BOX(1),
            VOLUME(2),
            EPISODE(4),
            FILME(8),
            CLIP(16),
            ALL(31);

            companion object {
                /**
                 * first throws NoSuchElementException when nothing matches, so from(3) fails
                 * because only single bits, 0 and 31 are listed.
                 */
                fun from(rawValue: Int) = MediaDetailType.values().first { value -> value.rawValue == rawValue }
            }
        }

        /**
         * Unlike MediaDetailType, this enum has no lookup helper. The three generic sizes use
         * negative raw values and the rest use positive ones.
         */
        enum class MediaDetailImageTypeId(val rawValue: Int) {
            SMALL(-3),
            MEDIUM(-2),
            LARGE(-1),
            EPISODE_SMALL(1010),
            EPISODE_MEDIUM(1011),
            EPISODE_LARGE(1012),
            BANNER(4001),
            SHOW_BANNER(4003),
            LANDSCAPE(5001),
            THUMB_PLAYPLUS(9001),
            DESTAQUE_PLAYPLUS(9002),

            THUMB_PLAYPLUS_MEDIUM(9011),
            THUMB_PLAYPLUS_SMALL(9012),
            THUMB_PLAYPLUS_LARGE(9013),

        }
    }

    /**
     * The three groups are var, so a whole image set can be replaced after construction.
     */
    class MediaDetailImages(
            var ageRatingImages: AgeRatingImages,
            var favoriteImages: FavoriteImages,
            var watchLaterImages: WatchLaterImages
    ) {
        /**
         * Holds one integer per age band, plus noCensorImage for content with no restriction.
         */
        class AgeRatingImages(val noCensorImage: Int, val age10: Int, val age12: Int, val age14: Int, val age16: Int, val age18: Int)
        class FavoriteImages(val favorited: Int, val notFavorited: Int)
        class WatchLaterImages(val watchLater: Int, val notWatchLater: Int)
    }

    class LoadingError {
        class ViewModel(val errorMessage: String)
    }

    class LoadMediaDetail {
        /**
         * mediaId and uniqueName are both nullable, so a media can be identified by either one.
         */
        class Request(val mediaId: Int?, val uniqueName: String?, val includeDisabled: Boolean, val deviceId: String, val context: Context)
        class Response(val media: Media?, val error: Throwable?, val context: Context)
        class ViewModel(val mediaDetailViewModel: MediaDetailModels.MediaDetailViewModel)
    }

    class LoadMediaChildren {
        class Request(val parentMediaId: Int, val pageNumber: Int, val includeDisabled: Boolean, val deviceId: String, val context: Context)
        class Response(val childMedias: List<Media>?, val totalChildPages: Int?, val error: Throwable?, val context: Context)
        /**
         * totalChildPages is nullable in Response but not here, so building this view model needs
         * a concrete value.
         */
        class ViewModel(val childrenMediaViewModels: List<MediaDetailModels.MediaDetailViewModel>, val totalChildPages: Int)
    }

    class Entitle {
        class Request(val mediaId: Int, val userId: Int)
        class Response(val mediaId: Int, val error: Throwable?)
        class ViewModel(val mediaId: Int)
    }
}
