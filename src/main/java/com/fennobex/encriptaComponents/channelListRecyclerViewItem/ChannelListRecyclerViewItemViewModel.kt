/*
 * Loads a section and its channels through workers and exposes them to the UI as LiveData,
 * converted to view models. Each fetch subscribes when called, moves results to the main thread
 * and posts them, and any failure is published on error. All subscriptions share one
 * CompositeDisposable, which is disposed when the ViewModel is cleared, so results still pending
 * after that are dropped.
 */
package com.fennobex.encriptaComponents.channelListRecyclerViewItem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemModels.ChannelViewModel
import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemModels.SectionViewModel
import com.fennobex.encriptaWorkers.channel.ChannelWorker
import com.fennobex.encriptaWorkers.section.SectionLocalWorker
import com.fennobex.ottvs.models.Channel
import com.fennobex.ottvs.models.Section
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ChannelListRecyclerViewItemViewModel: ViewModel() {
    /**
     * Properties
     */
    private val compositeDisposable = CompositeDisposable()
    private var _sectionViewModel = MutableLiveData<SectionViewModel>()
    private var _channelViewModels = MutableLiveData<List<ChannelViewModel>>()

    private var _error = MutableLiveData<Throwable?>()
    val sectionViewModel: LiveData<SectionViewModel>
        get() = _sectionViewModel

    val channelViewModels: LiveData<List<ChannelViewModel>>
        get() = _channelViewModels

    val error: LiveData<Throwable?>
        get() = _error

    /**
     * Destruction
     */

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    /**
     * Public
     */
    fun fetchSection(sectionId: Int) {
        val worker = SectionLocalWorker()
        // viewModelFrom turns an empty image URL into null and maps style and type by their int
        // value, leaving unknown ones null.
        compositeDisposable.add(worker.fetch(sectionId).map { viewModelFrom(it) }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            _sectionViewModel.postValue(it)
        }, {
            // Observers that are active now get the throwable, and the posted null then clears it,
            // so an observer that attaches later sees null instead of a stale error. Setting value
            // directly works because observeOn has moved this callback to the main thread.
            _error.value = it
            _error.postValue(null)
        }))
    }

    fun fetchChannels(channelLocationId: Int) {
        val worker = ChannelWorker()
        // A channel with a null name makes viewModelFrom throw inside map, so the whole list fails
        // and goes to error. Calling this again adds a second subscription, and whichever list is
        // posted last is the one kept.
        compositeDisposable.add(worker.fetchChannels(channelLocationId).map { it.map { channel -> viewModelFrom(channel) } }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            _channelViewModels.postValue(it)
        }, {
            _error.value = it
            _error.postValue(null)
        }))
    }

    /**
     * Private
     */
    private fun viewModelFrom(section: Section): SectionViewModel = SectionViewModel(
        id = section.id,
        name = section.name,
        imageURL = if (!section.imageURL.isNullOrEmpty()) section.imageURL else null,
        style = section.style?.let { SectionViewModel.SectionStyle.from(it.value) },
        type = section.type?.let { SectionViewModel.SectionType.from(it.value) }
    )

    /**
     * @return ChannelViewModel from Channel
     */
    private fun viewModelFrom(channel: Channel): ChannelViewModel = ChannelViewModel(
        id = channel.id,
        name = channel.name!!,
        imageURL = if (!channel.imagePURL.isNullOrEmpty()) channel.imagePURL else null
    )
}
