/*
 * Loads media for a vertical list from one of three sources and publishes the results as LiveData
 * for a fragment to observe. For a section, loadSection first finds the section, locally and then
 * remotely, and then calls loadFromSection. That method pages through the section's media 25 at a
 * time, and loadingState stops a second page request while one is in flight. Related and search
 * loads replace the whole list in a single request. Each subscription goes into
 * compositeDisposable, results are handled on the main thread, and failures reach observers
 * through error.
 */
package com.fennobex.verticalMediaList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemModels.MediaViewModel
import com.fennobex.encriptaWorkers.media.MediaRemoteWorker
import com.fennobex.encriptaWorkers.section.SectionLocalWorker
import com.fennobex.encriptaWorkers.section.SectionRemoteWorker
import com.fennobex.ottvs.models.Media
import com.fennobex.ottvs.models.Section
import com.fennobex.ottvs.models.query.ImageTypes
import com.fennobex.verticalMediaList.VerticalMediaListModels.SectionViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

class VerticalMediaListFragmentViewModel : ViewModel() {

    /**
     * Only loadSection sets this, and reset leaves it alone, so a later loadFromSection still
     * knows which section to page through.
     */
    private val _sectionViewModel = MutableLiveData<SectionViewModel?>()
    val sectionViewModel: LiveData<SectionViewModel?> = _sectionViewModel

    /**
     * This is null after reset. Section pages are appended to it, while related and search results
     * replace it.
     */
    private val _mediaViewModels = MutableLiveData<List<MediaViewModel>?>()
    val mediaViewModels: LiveData<List<MediaViewModel>?> = _mediaViewModels

    /**
     * Each failure is set and then cleared by a posted null, so active observers see it once and
     * observers that attach later do not get it again.
     */
    private val _error = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?> = _error

    private val compositeDisposable = CompositeDisposable()

    var loadingState: LoadingState = LoadingState()

    fun reset() {
        _mediaViewModels.postValue(null)
        loadingState = LoadingState()
    }

    // Section-Related Media
    fun loadSection(sectionId: Int) {
        val sectionLocalWorker = SectionLocalWorker()
        val sectionRemoteWorker = SectionRemoteWorker()

        // If the local lookup fails, all sections are fetched remotely and the one with a matching
        // id is picked.
        compositeDisposable.add(
            sectionLocalWorker.fetch(sectionId)
                .onErrorResumeNext {
                    sectionRemoteWorker.fetch(null)
                        .map { sections -> sections.firstOrNull { it.id == sectionId } }
                }
                .map { viewModelFromSection(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The section must be set before loadFromSection runs, because that method
                    // reads it to know what to load.
                    _sectionViewModel.value = it
                    loadFromSection()
                }, {
                    _error.value = it
                    _error.postValue(null)
                })
        )
    }

    fun loadFromSection() {
        // Calls made while a page is still in flight are dropped, so the same page is not
        // requested twice at once.
        if (loadingState.isLoading) return

        // If no section has been resolved, nothing is requested and isLoading stays false.
        sectionViewModel.value?.let {
            loadingState.isLoading = true
            // 25 items per page
            loadFromSection(it.id, loadingState.currentPage, 25)
        }
    }

    fun loadFromSection(sectionId: Int, pageNumber: Int, perPage: Int) {
        val mediaRemoteWorker = MediaRemoteWorker()

        // hasMore is true only while pageNumber is below the returned count minus one. With a
        // count of 4, page 2 gives true and page 3 gives false. If no count is returned, it gives
        // false.
        compositeDisposable.add(
            mediaRemoteWorker.fetchMediasOfSection(sectionId, pageNumber, perPage)
                .map { data ->
                    Pair(
                        data.first.map { viewModelFromMedia(it) },
                        data.second?.let { pageNumber < (it - 1 ) } ?: false
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    loadingState.isLoading = false
                    loadingState.loaded = loadingState.loaded + pageNumber
                    loadingState.hasMore = data.second

                    // An empty or missing list is replaced by the new page; otherwise the page is
                    // added after the items already shown.
                    mediaViewModels.value?.let {
                        if (it.isNotEmpty()) {
                            _mediaViewModels.postValue(it + data.first)
                        } else {
                            _mediaViewModels.postValue(data.first)
                        }
                    } ?: _mediaViewModels.postValue(data.first)
                }, {
                    // A failed page may be asked for again.
                    loadingState.isLoading = false
                    _error.value = it
                    _error.postValue(null)
                })
        )
    }

    // Related Medias
    fun loadFromRelated(mediaId: Int) {
        val mediaRemoteWorker = MediaRemoteWorker()

        compositeDisposable.add(
            mediaRemoteWorker.fetchMediasRelatedTo(mediaId, null)
                .map { data -> data.first.map { viewModelFromMedia(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _mediaViewModels.postValue(it)
                }, {
                    _error.value = it
                    _error.postValue(null)
                })
        )
    }

    // Search Medias
    fun loadFromSearch(query: String, type: Int) {
        val mediaRemoteWorker = MediaRemoteWorker()

        compositeDisposable.add(
            mediaRemoteWorker.fetchMediasWithQuery(query, type)
                .map { data -> data.first.map { viewModelFromMedia(it) } }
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
     * Every section page load shares and changes this state. isLoading is cleared on both success
     * and failure, so paging can continue.
     */
    class LoadingState {
        var isLoading: Boolean = false
        var loaded: List<Int> = listOf()

        var hasMore: Boolean = true
        var currentPage: Int = 0
    }

    /**
     * Style or type numbers that match no enum case become null through the from lookups.
     */
    private fun viewModelFromSection(section: Section) = SectionViewModel(
        id = section.id,
        name = section.name,
        style = section.style?.value?.let { SectionViewModel.SectionStyle.from(it) },
        type = section.type?.value?.let { SectionViewModel.SectionType.from(it) }
    )

    /**
     * Cover and background each take the url of the first image of the large or landscape type,
     * and are null when there is no such image.
     */
    private fun viewModelFromMedia(media: Media) = MediaViewModel(
        id = media.id,
        name = media.fullTitle,
        coverImageURL = media.images?.firstOrNull { it.typeId == ImageTypes.LARGE.rawValue }?.url,
        backgroundImageURL = media.images?.firstOrNull { it.typeId == ImageTypes.LANDSCAPE.rawValue }?.url,
        description = media.metadata?.synopsis,
        planTier = media.price?.svodPrice
    )
}
