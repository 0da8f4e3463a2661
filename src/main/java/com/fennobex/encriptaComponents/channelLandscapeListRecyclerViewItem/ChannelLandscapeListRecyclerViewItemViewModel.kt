/*
 * Holds the state for one landscape channel section. fetchSection and fetchChannels each subscribe
 * to a worker stream. They convert the domain Section and Channel objects into list models and
 * publish the results through LiveData. All subscriptions share one CompositeDisposable, which is
 * disposed when the ViewModel is cleared. Failures are published on error.
 */
package com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemModels.ChannelViewModel
import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemModels.SectionViewModel
import com.fennobex.encriptaWorkers.channel.ChannelWorker
import com.fennobex.encriptaWorkers.section.SectionLocalWorker
import com.fennobex.ottvs.models.Channel
import com.fennobex.ottvs.models.Section

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ChannelLandscapeListRecyclerViewItemViewModel(): ViewModel() {
    private val compositeDisposable = CompositeDisposable()
    private var _sectionViewModel = MutableLiveData<SectionViewModel>()
    private var _channelViewModels = MutableLiveData<List<ChannelViewModel>>()
    private var _error = MutableLiveData<Throwable>()

    val sectionViewModel: LiveData<SectionViewModel>
    get() {
        return _sectionViewModel;
    }

    val channelViewModels: LiveData<List<ChannelViewModel>>
    get() {
        return _channelViewModels;
    }

    val error: LiveData<Throwable>
    get() {
       return _error;
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels fetches still in progress, so none of them post into LiveData after
        // the owner is gone.
        compositeDisposable.dispose()
    }

    fun fetchSection(sectionId: Int) {
        // Each call creates a new worker and adds another subscription. Overlapping calls both
        // publish, and the later emission wins.
        val sectionLocalWorker = SectionLocalWorker();
        compositeDisposable.add(sectionLocalWorker.fetch(sectionId)
            .map {
                viewModelFrom(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _sectionViewModel.postValue(it)
            },
            {
                // Observers first get the throwable at once, then null on a later loop. This keeps
                // a stale error from being replayed to new observers, so observers must ignore
                // null.
                _error.value = it;
                _error.postValue(null);
            }))
    }

    fun fetchChannels(channelLocationId: Int) {
        val channelWorker = ChannelWorker();
        // The outer map transforms each emitted list, and the inner map converts each Channel in
        // it.
        compositeDisposable.add(channelWorker.fetchChannels(channelLocationId).map{
            it.map{
                viewModelFrom(it)
            }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _channelViewModels.postValue(it)
            },
            {
                _error.value = it;
                _error.postValue(null);
            }))
    }

    /**
     * An empty imageURL becomes null, so views treat an empty URL the same as a missing one. Style
     * and type codes that match no enum constant become null.
     */
    private fun viewModelFrom(section: Section): SectionViewModel = SectionViewModel(id = section.id,
        name = section.name,
        imageURL = if ((section.imageURL?.length ?: 0) > 0) section.imageURL else null,
        style = section.style?.let { SectionViewModel.SectionStyle.from(value = it.value) },
        type = section.type?.let { SectionViewModel.SectionType.from(value = it.value) })

    /**
     * name!! throws for a channel without a name. Because this runs inside the stream's map, the
     * exception ends that fetch through the error handler.
     */
    private fun viewModelFrom(channel: Channel): ChannelViewModel = ChannelViewModel(id = channel.id, name = channel.name!!, imageURL = if ((channel.imageLURL?.length ?: 0) > 0) channel.imageLURL else null)
}
