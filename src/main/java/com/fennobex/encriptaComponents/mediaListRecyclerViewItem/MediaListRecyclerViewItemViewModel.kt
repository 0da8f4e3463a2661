/*
 * Loads the contents of one media-list item and exposes them as LiveData: a section model, a
 * title, a list of media view models and transient errors. reload picks a fetch method by the
 * source's subtype, and each fetch builds an RxJava chain that maps raw results through
 * viewModelFromSection or viewModelFromMedia, switches to the main thread and writes into the
 * LiveData fields. Every subscription goes into one CompositeDisposable that onCleared disposes.
 * For a section, the section record is loaded first, and only its success starts the media fetch
 * for that same id.
 */
package com.fennobex.encriptaComponents.mediaListRecyclerViewItem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemModels.MediaViewModel
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemModels.SectionViewModel
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemModels.SectionViewModel.SectionStyle
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemModels.SectionViewModel.SectionType
import com.fennobex.encriptaWorkers.media.MediaRemoteWorker
import com.fennobex.encriptaWorkers.media.MediaSectionLocalWorker
import com.fennobex.encriptaWorkers.section.SectionLocalWorker
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.models.Media
import com.fennobex.ottvs.models.query.ImageTypes
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

class MediaListRecyclerViewItemViewModel : ViewModel() {

    /**
     * Holds every subscription started by the fetch methods, so all of them can be cancelled
     * together when the view model is cleared.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Each mutable field is private and exposed through a read-only LiveData getter, so only this
     * class can write values.
     */
    private val _title = MutableLiveData<String>()
    val title: LiveData<String> get() = _title

    private val _sectionViewModel = MutableLiveData<SectionViewModel>()
    val sectionViewModel: LiveData<SectionViewModel> get() = _sectionViewModel

    private val _mediaViewModels = MutableLiveData<List<MediaViewModel>>()
    val mediaViewModels: LiveData<List<MediaViewModel>> get() = _mediaViewModels

    /**
     * Carries an error only briefly: the fetch methods set it and then post null right after.
     */
    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> get() = _error

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels any fetch still in flight, so its callbacks no longer write into
        // LiveData after the view model is gone.
        compositeDisposable.dispose()
    }

    fun reset() {
        // Posts null to the section, media list and title so observers see an empty state before
        // the next reload delivers data. The error field is left unchanged.
        _sectionViewModel.postValue(null)
        _mediaViewModels.postValue(null)
        _title.postValue(null)
    }

    fun reload(source: MediaListRecyclerViewItemViewHolderSource) {
        // Only the listed source subtypes start a fetch, and any other subtype is ignored.
        // WatchLater and Favorites need OTTVS.currentUserId to be set, or the !! throws, while the
        // profile id may be null.
        when (source) {
            is MediaListRecyclerViewItemViewHolderSource.Section -> fetchSection(source.id)
            is MediaListRecyclerViewItemViewHolderSource.RelatedTo -> fetchRelatedTo(source.mediaId)
            is MediaListRecyclerViewItemViewHolderSource.WatchLater -> fetchWatchLater(userId = OTTVS.currentUserId!!, profileId = OTTVS.currentProfileId)
            is MediaListRecyclerViewItemViewHolderSource.Favorites -> fetchFavorites(userId = OTTVS.currentUserId!!, profileId = OTTVS.currentProfileId)
            is MediaListRecyclerViewItemViewHolderSource.Search -> fetchMediasWithQuery(query = source.query)
            is MediaListRecyclerViewItemViewHolderSource.SearchWith -> fetchMediasWithQuery(query = source.query, type = source.type)
            else -> {}
        }
    }

    /**
     * The section is read through SectionLocalWorker and mapped to a SectionViewModel whose name
     * also becomes the title.
     */
    fun fetchSection(sectionId: Int) {
        val sectionLocalWorker = SectionLocalWorker()
        compositeDisposable.add(
            sectionLocalWorker.fetch(sectionId)
                .map(::viewModelFromSection)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _sectionViewModel.postValue(it)
                    _title.postValue(it.name)
                    // Runs only after the section loaded, so a failed section lookup leaves the
                    // media list unloaded.
                    fetchFromSection(sectionId)
                }, {
                    // setValue delivers the error at once to active observers. It is allowed here
                    // because observeOn put this callback on the main thread. The following
                    // postValue(null) clears it on a later main-loop pass, so observers that
                    // attach afterwards do not get the stale error again.
                    _error.value = it
                    _error.postValue(null)
                })
        )
    }

    fun fetchFromSection(sectionId: Int) {
        val mediaWorker = MediaRemoteWorker()
        val sectionLocalWorker = MediaSectionLocalWorker()

        // Tries the locally stored media of the section first, and any error from that source
        // falls back to the remote fetch. Both return a pair whose first element is the media list
        // that gets mapped.
        compositeDisposable.add(
            sectionLocalWorker.fetchMediasOfSection(sectionId)
                .onErrorResumeNext { mediaWorker.fetchMediasOfSection(sectionId) }
                .map { it.first }
                .map { it.map(::viewModelFromMedia) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _mediaViewModels.postValue(it)
                }, {
                    _error.value = it
                    _error.postValue(null)
                })
        )
    }

    /**
     * Always fetched remotely and titled with a fixed label once results arrive.
     */
    fun fetchRelatedTo(mediaId: Int) {
        val mediaWorker = MediaRemoteWorker()
        compositeDisposable.add(
            mediaWorker.fetchMediasRelatedTo(mediaId)
                .map { it.first }
                .map { it.map(::viewModelFromMedia) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _title.postValue("Relacionados")
                    _mediaViewModels.postValue(it)
                }, {
                    _error.value = it
                    _error.postValue(null)
                })
        )
    }

    /**
     * Same remote chain as fetchRelatedTo, keyed by user and optional profile, with its own fixed
     * title.
     */
    fun fetchWatchLater(userId: Int, profileId: String? = null) {
        val mediaWorker = MediaRemoteWorker()
        compositeDisposable.add(
            mediaWorker.fetchWatchLaterMedias(userId, profileId)
                .map { it.first }
                .map { it.map(::viewModelFromMedia) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _title.postValue("Assistir mais tarde")
                    _mediaViewModels.postValue(it)
                }, {
                    _error.value = it
                    _error.postValue(null)
                })
        )
    }

    /**
     * Same shape as fetchWatchLater but for favourite media.
     */
    fun fetchFavorites(userId: Int, profileId: String? = null) {
        val mediaWorker = MediaRemoteWorker()
        compositeDisposable.add(
            mediaWorker.fetchFavoriteMedias(userId, profileId)
                .map { it.first }
                .map { it.map(::viewModelFromMedia) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _title.postValue("Favoritos")
                    _mediaViewModels.postValue(it)
                }, {
                    _error.value = it
                    _error.postValue(null)
                })
        )
    }

    /**
     * type defaults to null and is forwarded unchanged. reload passes a type only for the
     * SearchWith source.
     */
    fun fetchMediasWithQuery(query: String, type: Int? = null) {
        val mediaWorker = MediaRemoteWorker()
        compositeDisposable.add(
            mediaWorker.fetchMediasWithQuery(query, type)
                .map { it.first }
                .map { it.map(::viewModelFromMedia) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _title.postValue("Programas")
                    _mediaViewModels.postValue(it)
                }, {
                    _error.value = it
                    _error.postValue(null)
                })
        )

    }

    /**
     * An empty imageURL becomes null, so "" maps to null while any non-empty URL is kept. A null
     * style or type stays null, and otherwise its raw value is converted through the matching from
     * function.
     */
    private fun viewModelFromSection(section: com.fennobex.ottvs.models.Section): SectionViewModel {
        return SectionViewModel(
            id = section.id,
            name = section.name,
            imageURL = if (section.imageURL != "") section.imageURL else null,
            style = section.style?.let { SectionStyle.from(it.value) },
            type = section.type?.let { SectionType.from(it.value) }
        )
    }

    private fun viewModelFromMedia(media: Media): MediaViewModel {
        // The cover uses the first image whose typeId equals the LARGE raw value. It is null when
        // images is null or none match.
        val imageUrl = media.images?.firstOrNull { it.typeId == ImageTypes.LARGE.rawValue }?.url
        // The background uses the first image of the LANDSCAPE type, with the same null rules as
        // the cover.
        val backdropImageUrl = media.images?.firstOrNull { it.typeId == ImageTypes.LANDSCAPE.rawValue }?.url
        // The plan badge name is built but not passed on to the view model
        media.price?.planBitwiseIds?.firstOrNull()?.let { String.format("plan_badge_%d", it) }
        // planTier is taken from price.svodPrice and is null when the media has no price.
        return MediaViewModel(
            id = media.id,
            name = media.fullTitle,
            coverImageURL = imageUrl,
            backgroundImageURL = backdropImageUrl,
            description = media.metadata?.synopsis,
            planTier = media.price?.svodPrice
        )
    }

}
