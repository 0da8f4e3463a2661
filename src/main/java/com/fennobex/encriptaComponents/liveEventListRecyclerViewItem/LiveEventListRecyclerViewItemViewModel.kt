/*
 * Loads a section and its live events for one list cell and publishes them as LiveData.
 * fetchSection reads the section locally, maps it and posts it, and only then calls
 * fetchLiveEvents with the same id. The remote events are mapped to display models with a
 * formatted start hour and an on-air flag. Failures on either path go to error, which is set and
 * then cleared. All subscriptions share one CompositeDisposable, which is disposed in onCleared.
 */
package com.fennobex.encriptaComponents.liveEventListRecyclerViewItem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fennobex.encriptaComponents.liveEventListRecyclerViewItem.LiveEventListRecyclerViewItemModels.LiveEventViewModel
import com.fennobex.encriptaComponents.liveEventListRecyclerViewItem.LiveEventListRecyclerViewItemModels.SectionViewModel
import com.fennobex.encriptaWorkers.live.LiveRemoteWorker
import com.fennobex.encriptaWorkers.section.SectionLocalWorker
import com.fennobex.ottvs.models.LiveEvent
import com.fennobex.ottvs.models.Section

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class LiveEventListRecyclerViewItemViewModel : ViewModel() {
    /**
     * Once disposed, any subscription added later is disposed at once.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private val _sectionViewModel = MutableLiveData<SectionViewModel>()
    val sectionViewModel: LiveData<SectionViewModel>
        get() = _sectionViewModel

    private val _liveEventViewModels = MutableLiveData<List<LiveEventViewModel>>()
    val liveEventViewModels : LiveData<List<LiveEventViewModel>>
        get() = _liveEventViewModels

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable>
        get() = _error

    override fun onCleared() {
        super.onCleared()

        compositeDisposable.dispose()
    }

    /**
     * Observers of both streams receive null, so they must handle it. The error stream is left
     * untouched.
     */
    fun reset() {
        _sectionViewModel.postValue(null)
        _liveEventViewModels.postValue(null)
    }

    fun fetchSection(sectionId: Int) {
        val localWorker = SectionLocalWorker()

        compositeDisposable.add(localWorker.fetch(sectionId = sectionId)
                .map { viewModelFromSection(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _sectionViewModel.postValue(it)

                    // The section id doubles as the live location id.
                    fetchLiveEvents(sectionId)
                }, {
                    // The error is set synchronously on the main thread, then null is posted, so
                    // an observer that attaches later does not see an old error.
                    _error.value = it
                    _error.postValue(null)
                }))
    }

    fun fetchLiveEvents(liveLocationId: Int) {
        val remoteWorker = LiveRemoteWorker()

        compositeDisposable.add(remoteWorker.fetchLiveEvents(liveLocationId)
                .map { arrayOfLiveEvents -> arrayOfLiveEvents
                    .map { viewModelFromLiveEvent(it) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _liveEventViewModels.postValue(it)
                }, {
                    _error.value = it
                    _error.postValue(null)
                }))
    }

    private fun viewModelFromSection(section: Section) : SectionViewModel {
        // An unknown code or a missing value gives a null style.
        val style = section.style?.value?.let { SectionViewModel.SectionStyle.from(it) }
        val type = section.type?.value?.let { SectionViewModel.SectionType.from(it) }

        return SectionViewModel(section.id, section.name, style, type)
    }

    private fun viewModelFromLiveEvent(liveEvent: LiveEvent) : LiveEventViewModel {
        var dateInitString: String? = null

        // DateFormat.parse throws on bad text, so an unparsable date fails the whole list through
        // the error handler instead of leaving just this hour null.
        if (liveEvent.dateInitString != null) {
            dateFromString(liveEvent.dateInitString)?.let {
                dateInitString = formatDate(it)
            }
        }

        return LiveEventViewModel(
                id = liveEvent.id,
                initialHour = dateInitString,
                backgroundImageURL = liveEvent.background,
                thumbLandscape = liveEvent.thumbLandscape,
                isCurrentlyOn = isCurrentlyOn(liveEvent))
    }

    /**
     * The window starts at the unlock-sign date, not at the start date used for the displayed
     * hour.
     */
    private fun isCurrentlyOn(liveEvent: LiveEvent): Boolean {
        // If either date is missing, the event is not on.
        liveEvent.dateUnlockSignString ?: return false
        liveEvent.dateEndString ?: return false

        val dateStart = dateFromString(liveEvent.dateUnlockSignString!!) ?: return false
        val dateEnd = dateFromString(liveEvent.dateEndString!!) ?: return false

        val now = Date()

        // Both bounds are strict, so an event is not on at exactly its start or end instant.
        return dateStart < now && now < dateEnd
    }

    private fun dateFromString(dateString: String) : Date? {
        // A new formatter is made on every call. Text such as 14:30:00 is read at UTC−3, which is
        // 17:30 UTC.
        val dateFormat : DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        dateFormat.timeZone = TimeZone.getTimeZone("GMT-03:00")

        return dateFormat.parse(dateString)
    }

    private fun formatDate(date: Date) : String {
        // This formatter uses the device's default time zone. On a UTC device, an event parsed as
        // 14:30 at UTC−3 shows as 17:30.
        val dateFormat : DateFormat = SimpleDateFormat("HH:mm")

        return dateFormat.format(date)
    }
}
