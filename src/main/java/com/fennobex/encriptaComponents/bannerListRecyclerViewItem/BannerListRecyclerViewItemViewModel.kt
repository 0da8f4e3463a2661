/*
 * Fetches the banners of one banner location and the aspect ratio of the first banner's image, and
 * publishes both as LiveData for the list view holder. Each fetchBanners call clears the previous
 * subscription, stores a fresh random identifier and resets the list to null. It then chains the
 * two worker requests. The aspect ratio is posted before the list, so an observer can size the row
 * before banners are bound. Failures reach error as a one-shot value followed by null.
 */
package com.fennobex.encriptaComponents.bannerListRecyclerViewItem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemModels.BannerViewModel
import com.fennobex.ottvs.models.Banner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlin.random.Random

class BannerListRecyclerViewItemViewModel: ViewModel() {

    ////////////////////////////////////////////////////////////////////////////////////
    //region "Data"

    var uniqueInstanceIdentifier = 0
    private val compositeDisposable = CompositeDisposable()

    private var _bannerViewModels = MutableLiveData<List<BannerViewModel>>()
    val bannerViewModels: LiveData<List<BannerViewModel>>
        get() = _bannerViewModels

    private var _bannerAspectRatio = MutableLiveData<Double>()
    val bannerAspectRatio: LiveData<Double>
        get() = _bannerAspectRatio

    private var _error = MutableLiveData<Throwable?>()

    val error: LiveData<Throwable?>
        get() = _error

    //endregion
    ////////////////////////////////////////////////////////////////////////////////////
    //region "Lifecycle"

    override fun onCleared() {
        super.onCleared()

        compositeDisposable.dispose()
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////
    //region "Helpers"

    fun fetchBanners(bannerLocationId: Int, isLeanback: Boolean = false) {
        // A new random tag for this fetch lets a holder tell whether work it scheduled still
        // belongs to the current banners.
        uniqueInstanceIdentifier = Random.nextInt()
        _bannerViewModels.value = null
        // The previous fetch is cancelled, so its late answer cannot replace these banners.
        compositeDisposable.clear()

        val worker = BannerListRecyclerViewItemWorker()

        compositeDisposable.add(
            worker.fetchBannersOfBannerLocationId(bannerLocationId)
                .map {
                    // Each Banner is converted here; a null uniqueName or a null chosen image URL
                    // throws, which fails the whole fetch into the error branch.
                    it.map { banner -> banner.viewModelFrom(isLeanback) }.toMutableList()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { bannerViewModels ->
                    worker.fetchBannerAspectRatio(bannerViewModels.firstOrNull()?.imageURL).map { Pair(it, bannerViewModels) }
                }
                .subscribe({
                    // The ratio is posted before the list, so the matching height is already
                    // queued when the new banners are delivered.
                    this._bannerAspectRatio.postValue(it.first)
                    this._bannerViewModels.postValue(it.second)
                }) {
                    // The error is set synchronously and then null is posted, so observers see it
                    // once and a later observer does not replay it.
                    this._error.value = it
                    this._error.postValue(null)
                }
        )
    }

    private fun Banner.viewModelFrom(isLeanback: Boolean): BannerViewModel {
        // Leanback devices get imageURL and all others get imageURLP; the content type is only
        // mapped when the banner has one.
        return BannerViewModel(this.id, this.uniqueName!!, (if (isLeanback) this.imageURL else this.imageURLP)!!, this.contentType?.value?.let { BannerViewModel.ContentType.from(it) }, this.targetId, this.uniqueName)
    }

    //endregion

}
