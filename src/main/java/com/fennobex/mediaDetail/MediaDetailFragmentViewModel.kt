/*
 * Turns API media into MediaDetailViewModel for the detail screen. fetchMediaDetail stores
 * includeDisabled and the device id, asks the worker for the media with the signed-in user and
 * profile from OTTVS, and converts the answer recursively with viewModelFrom. A series with
 * seasons then has its episode list loaded through selectSeason, which reuses the stored flags.
 * selectSeason reads the published media, so it does nothing before the first fetch succeeds.
 * Failures go out as one-shot errors.
 */
package com.fennobex.mediaDetail

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel
import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel.DiscountViewModel
import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel.MediaDetailImageTypeId
import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel.MediaDetailType
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.models.Discount
import com.fennobex.ottvs.models.Media
import com.fennobex.ottvs.models.PlayDetails.PlayDetailStatus

/**
 * Loads one media and the children the screen lists: the episodes of the selected season for a
 * series, the media's own children otherwise. The worker answers on a network thread; every
 * change here is made on the main thread.
 */
class MediaDetailFragmentViewModel : ViewModel() {

    /** Tab index of the season whose episodes are listed; kept across a reload of the series. */
    var currentlySelectedSeason: Int? = null

    /**
     * Holds the top media; for a series, its children are the seasons shown as tabs.
     */
    private val _mediaDetailViewModel = MutableLiveData<MediaDetailViewModel?>()
    val mediaDetailViewModel: LiveData<MediaDetailViewModel?>
        get() = _mediaDetailViewModel

    /**
     * The rows under the header: the episodes of the selected season or the media's own children.
     * It may be null.
     */
    private val _childrenMediaDetailViewModels = MutableLiveData<List<MediaDetailViewModel>?>()
    val childrenMediaDetailViewModels: LiveData<List<MediaDetailViewModel>?>
        get() = _childrenMediaDetailViewModels

    /** One-shot: set, then reset to null, so an observer registering later does not see it. */
    private val _error = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?>
        get() = _error

    private val worker = MediaDetailWorker()
    /**
     * LiveData.value may only be set on the main thread, so every worker callback is posted here.
     */
    private val main = Handler(Looper.getMainLooper())
    private var includeDisabled = false
    private var deviceId: String? = null

    /** A number is taken as the media id, anything else as its unique name. */
    fun fetchMediaDetail(uniqueNameOrId: String, includeDisabled: Boolean, deviceId: String?) {
        this.includeDisabled = includeDisabled
        this.deviceId = deviceId
        // For example, "123" sends id 123 and no name, "007" sends id 7, and "my-film" sends no id
        // with the string as the name.
        val mediaId = uniqueNameOrId.toIntOrNull()
        worker.fetchMediaDetail(mediaId, if (mediaId == null) uniqueNameOrId else null, includeDisabled,
            OTTVS.currentUserId, OTTVS.currentProfileId, deviceId) { media, error ->
            main.post {
                // A null media fails with the worker's error, or with a generic one when that is
                // null too.
                if (media == null) return@post fail(error)
                val model = viewModelFrom(media)
                _mediaDetailViewModel.value = model
                val seasons = model.children
                if (model.type == MediaDetailType.BOX && !seasons.isNullOrEmpty()) {
                    // A remembered tab is clamped to the seasons now present. For example, with
                    // season 3 saved and 2 seasons loaded, coerceIn(0..1) picks 1; with nothing
                    // saved it picks 0.
                    selectSeason((currentlySelectedSeason ?: 0).coerceIn(seasons.indices))
                } else {
                    // Other types list their already converted children directly, without a second
                    // request.
                    _childrenMediaDetailViewModels.value = model.children
                }
            }
        }
    }

    /** Lists the episodes of the series' season at index; an answer for an older pick is dropped. */
    fun selectSeason(index: Int) {
        // An out-of-range index, or no loaded media, returns without touching the selection.
        val season = _mediaDetailViewModel.value?.children?.getOrNull(index) ?: return
        currentlySelectedSeason = index
        worker.fetchMediaChildren(season.id, includeDisabled, OTTVS.currentUserId, OTTVS.currentProfileId, deviceId) { children, _, error ->
            main.post {
                // For example, if tabs 0 and then 1 are picked quickly, the answer for 0 arrives
                // after currentlySelectedSeason has become 1 and is dropped.
                if (currentlySelectedSeason != index) return@post
                // A null list without an error is shown as an empty list.
                if (children == null && error != null) return@post fail(error)
                _childrenMediaDetailViewModels.value = children.orEmpty().map { viewModelFrom(it) }
            }
        }
    }

    private fun fail(error: Throwable?) {
        _error.value = error ?: Error("Invalid state")
        _error.value = null
    }

    /**
     * Prices of 0 mean "not offered" and map to null; the plan tier is the SVOD bit mask when it
     * names a plan. PlayDetails says whether the user may play: on a rentable or purchasable
     * media that is its rental or purchase, and "already played" without it an expired one.
     */
    fun viewModelFrom(media: Media): MediaDetailViewModel {
        val metadata = media.metadata
        val price = media.price
        // For example, rentPrice 0 and purchasePrice 14.9 give no rent offer, a purchase offer,
        // and canRentOrPurchase true.
        val rentPrice = price?.rentPrice?.takeIf { it > 0 }
        val purchasePrice = price?.purchasePrice?.takeIf { it > 0 }
        val canRentOrPurchase = rentPrice != null || purchasePrice != null
        val status = media.playDetails?.status
        val canPlay = status == PlayDetailStatus.CAN_PLAY || status == PlayDetailStatus.CAN_PLAY_AND_HAS_BEEN_PLAYED_ON_THIS_DEVICE
        // URLs come grouped in the order of the types asked for, each group in the media's image
        // order; images without a URL are dropped.
        fun imageURLs(vararg types: MediaDetailImageTypeId) =
            types.flatMap { type -> media.images.orEmpty().filter { it.typeId == type.rawValue } }.mapNotNull { it.url }
        fun discounts(discounts: List<Discount>?) = discounts?.mapNotNull {
            // A discount without a price or subPlanId is skipped; a missing rate counts as 0.0.
            DiscountViewModel(it.price ?: return@mapNotNull null, it.discount ?: 0.0, it.subPlanId ?: return@mapNotNull null)
        }
        // The first URL found, with landscape preferred, becomes landscapeImageURL; all of them go
        // to landscapeImageURLs.
        val landscapeImageURLs = imageURLs(MediaDetailImageTypeId.LANDSCAPE, MediaDetailImageTypeId.BANNER,
            MediaDetailImageTypeId.EPISODE_LARGE, MediaDetailImageTypeId.THUMB_PLAYPLUS,
            MediaDetailImageTypeId.THUMB_PLAYPLUS_MEDIUM, MediaDetailImageTypeId.DESTAQUE_PLAYPLUS)
        val description = metadata?.synopsis ?: metadata?.description
        // For example, year 2020, duration 95 and genre Drama give 2020, 95 min, Drama.
        val traits = listOfNotNull(metadata?.year?.toString(), media.fileInfo?.duration?.let { "$it min" }) +
            metadata?.genres.orEmpty().mapNotNull { it.name }
        // The description appears here only when the synopsis took its place above; cast and
        // direction lines are left out when empty and otherwise read like Elenco: A, B.
        val moreInformation = listOfNotNull(
            metadata?.description?.takeIf { it != description },
            metadata?.actors?.mapNotNull { it.name }?.takeIf { it.isNotEmpty() }?.joinToString(prefix = "Elenco: "),
            metadata?.directors?.mapNotNull { it.name }?.takeIf { it.isNotEmpty() }?.joinToString(prefix = "Direção: ")
        ).joinToString("\n")

        // children converts the whole tree recursively. For percentageSeen, lastPosition 2,850,000
        // ms and a duration of 95 min give 2,850,000 / 5,700,000 = 0.5; with no duration or a zero
        // duration it is null.
        return MediaDetailViewModel(
            id = media.id,
            uniqueName = metadata?.uniqueUrl,
            title = media.fullTitle,
            description = description,
            moreInformation = moreInformation.takeIf { it.isNotEmpty() },
            dashStreamingURL = media.smooth?.urlDashStreaming,
            portraitImageURL = imageURLs(MediaDetailImageTypeId.LARGE).firstOrNull(),
            landscapeImageURL = landscapeImageURLs.firstOrNull(),
            landscapeImageURLs = landscapeImageURLs.takeIf { it.isNotEmpty() },
            type = MediaDetailType.values().firstOrNull { it.rawValue == media.type?.rawValue },
            children = media.children?.map { viewModelFrom(it) },
            url = metadata?.trailerUrl,
            canRentOrPurchase = canRentOrPurchase,
            isRentedOrPurchased = canRentOrPurchase && canPlay,
            isExpired = canRentOrPurchase && status == PlayDetailStatus.ALREADY_PLAYED,
            isFree = (price?.freePrice ?: 0) > 0,
            planTier = price?.svodPrice?.takeIf { price.planBitwiseIds.isNotEmpty() },
            rentPrice = rentPrice,
            purchasePrice = purchasePrice,
            rentalDiscounts = discounts(price?.rentPricesWithDiscount),
            purchaseDiscounts = discounts(price?.purchasePricesWithDiscount),
            traits = traits.takeIf { it.isNotEmpty() },
            isInWatchLater = media.isInWatchLater ?: false,
            isInFavorites = media.isFavorite ?: false,
            rating = metadata?.averageRating,
            ageRestriction = metadata?.censure?.age,
            isPlayable = media.smooth?.urlDashStreaming != null,
            hasTrailer = metadata?.trailerUrl != null,
            percentageSeen = media.playDetails?.lastPosition?.let { position ->
                // LastPosition is in ms, the duration in minutes.
                media.fileInfo?.duration?.takeIf { it > 0 }?.let { position / (it * 60_000.0) }
            }
        )
    }
}
