/*
 * Loads a location's sections and single live events from remote workers, maps them into
 * HorizontalListModels view models and publishes them, along with any failure, as LiveData for a
 * fragment to observe. Each fetch creates its worker and builds an Rx chain that maps the data and
 * then switches to the Android main thread to deliver it. Every subscription goes into one shared
 * CompositeDisposable. When the view model is cleared, disposing that container stops all pending
 * fetches, including the media prefetches. sectionLocationId is read at the moment fetchSections
 * is called, so it must be set before that call.
 */
package com.fennobex.horizontalList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fennobex.encriptaWorkers.live.LiveRemoteWorker
import com.fennobex.encriptaWorkers.media.MediaRemoteWorker
import com.fennobex.encriptaWorkers.section.SectionRemoteWorker
import com.fennobex.ottvs.models.LiveEvent
import com.fennobex.ottvs.models.Section

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

class HorizontalListFragmentViewModel : ViewModel() {

    var sectionLocationId: Int? = null

        private val compositeDisposable = CompositeDisposable()

    private val _sectionViewModels = MutableLiveData<List<HorizontalListModels.SectionViewModel>?>()
    val sectionViewModels: LiveData<List<HorizontalListModels.SectionViewModel>?>
        get() = _sectionViewModels

    private val _liveEventViewModel = MutableLiveData<HorizontalListModels.LiveEventViewModel?>()
    val liveEventViewModel: LiveData<HorizontalListModels.LiveEventViewModel?>
        get() = _liveEventViewModel

    private val _error = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?>
        get() = _error

    override fun onCleared() {
        super.onCleared()
        // Disposing, rather than clearing, also cancels right away any prefetch that a pipeline
        // still running adds later.
        compositeDisposable.dispose()
    }

        fun fetchSections() {
        val sectionRemoteWorker = SectionRemoteWorker()
        val mediaRemoteWorker = MediaRemoteWorker()

        compositeDisposable.add(sectionRemoteWorker.fetch(sectionLocationId)
            .map {
                it.map { viewModelFrom(it) }
            }
            .map {
                // Prefetch the medias of the first library/genre sections
                it.filter { it.type == HorizontalListModels.SectionViewModel.SectionType.LIBRARY || it.type == HorizontalListModels.SectionViewModel.SectionType.GENRE }
                    .take(10)
                    .forEach {
                        // Only up to 10 matching sections are prefetched: with 15 library
                        // sections, only the first 10 are fetched. The results are not kept here,
                        // and the subscription is tracked only so that it is disposed with the
                        // view model.
                        compositeDisposable.add(mediaRemoteWorker.fetchMediasOfSection(it.id).subscribe())
                    }
                // The section list passes through unchanged, so prefetching never changes what
                // gets published.
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _sectionViewModels.postValue(it)
            }, { throwable ->
                _error.value = throwable
                // The error is set and then a null is posted. Current observers receive the
                // throwable once, the LiveData then goes back to null, and an observer that
                // attaches later receives null instead of the old error.
                _error.postValue(null)
            })
        )
    }

        fun fetchLiveEvent(liveEventId: Int) {
        val liveEventRemote = LiveRemoteWorker()
        compositeDisposable.add(liveEventRemote.fetchLiveEvent(liveEventId)
            .map { viewModelFrom(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ liveEvent ->
                _liveEventViewModel.value = liveEvent
                // This uses the same one-shot pattern: current observers get the event, and then
                // the LiveData resets to null.
                _liveEventViewModel.postValue(null)
            }, {
                _error.value = it
                _error.postValue(null)
            }))
    }

    private fun viewModelFrom(section: Section): HorizontalListModels.SectionViewModel {
        return HorizontalListModels.SectionViewModel(
            id = section.id,
            name = section.name,
            style = section.style?.value?.let {
                // from returns null for a raw value with no matching enum entry, so style or type
                // becomes null instead of failing the stream.
                HorizontalListModels.SectionViewModel.SectionStyle.from(
                    it
                )
            },
            type = section.type?.value?.let {
                HorizontalListModels.SectionViewModel.SectionType.from(
                    it
                )
            })
    }

    /**
     * The event's price becomes planTier, the bit mask that executeIfAllowed compares with the
     * user's subscriptions.
     */
    private fun viewModelFrom(liveEvent: LiveEvent): HorizontalListModels.LiveEventViewModel {
        return HorizontalListModels.LiveEventViewModel(
            id = liveEvent.id,
            name = liveEvent.title,
            planTier = liveEvent.price
        )
    }
}
