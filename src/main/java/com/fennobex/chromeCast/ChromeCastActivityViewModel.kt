/*
 * Resolves a cast target (media, trailer, live event or live event grid) into the parameters a
 * Chrome Cast session needs, exposing loading, error and result state as LiveData. fetchContent
 * picks a chain by source. Media goes through fetch, entitlement check, then concurrency check.
 * Live events and grids skip entitlement and go straight to the concurrency check. Each chain ends
 * by posting a ChromeCastParameters value, or by publishing its failure on error. All
 * subscriptions share one CompositeDisposable, which is disposed when the ViewModel is cleared.
 */
package com.fennobex.chromeCast

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fennobex.deviceIdentityManager.DeviceIdentityManager
import com.fennobex.encriptaWorkers.concurrency.ConcurrencyWorker
import com.fennobex.encriptaWorkers.entitle.EntitleWorker
import com.fennobex.encriptaWorkers.live.LiveLocalWorker
import com.fennobex.encriptaWorkers.live.LiveRemoteWorker
import com.fennobex.encriptaWorkers.media.MediaRemoteWorker
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.models.LiveEvent
import com.fennobex.ottvs.models.LiveEventGrid
import com.fennobex.ottvs.models.Media
import com.fennobex.ottvs.models.PlayDetails
import com.fennobex.ottvs.models.query.ImageTypes

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

import java.security.InvalidParameterException

class ChromeCastActivityViewModel : ViewModel() {
    /**
     * Holds every subscription started here so that onCleared can cancel any request still in
     * flight.
     */
    private val compositeDisposable = CompositeDisposable()
    private var _isLoading = MutableLiveData<Boolean?>()
    val isLoading: LiveData<Boolean?>
        get() = _isLoading

    /**
     * source and targetId must be set before fetchContent is called; the media and live branches
     * force-unwrap targetId and throw if it is null.
     */
    var source: ChromeCastModels.Source? = null
    var targetId: String? = null
    /**
     * Set to true only when a media resolved through checkMediaConcurrency is an EPISODE; live
     * chains leave it unchanged.
     */
    var shouldLoadNextMedia = false
    /**
     * Filled by fetchNextMedia with the id returned for the next media; it stays null until that
     * call succeeds.
     */
    var enqueuedMediaId: Int? = null
    var hasNextMediaObserver = false

    private val _currentChromeCastParameters = MutableLiveData<ChromeCastModels.ChromeCastParameters>()
    val currentChromeCastParameters: LiveData<ChromeCastModels.ChromeCastParameters>
        get() = _currentChromeCastParameters

    private val _error: MutableLiveData<Throwable?> = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?>
        get() = _error

    /**
     * Disposing here cancels pending chains, so their callbacks never post to LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    fun fetchContent(context: Context) {
        // Setting the value directly notifies active observers at once, and the posted null then
        // resets it. Observers see true once rather than a lasting loading state.
        _isLoading.value = true
        _isLoading.postValue(null)

        // OFFLINE_MEDIA, SIMPLE_URL and a null source start no request, so no parameters or error
        // are ever produced for them.
        when (source) {
            ChromeCastModels.Source.TRAILER,
            ChromeCastModels.Source.MEDIA -> fetchMedia(targetId!!, context)
            ChromeCastModels.Source.OFFLINE_MEDIA -> {
            }
            ChromeCastModels.Source.LIVE_EVENT -> fetchLiveEvent(targetId!!, context)
            ChromeCastModels.Source.LIVE_EVENT_GRID -> fetchLiveEventGrid(targetId!!, context)
            ChromeCastModels.Source.SIMPLE_URL -> {
            }
            else -> {
            }
        }
    }

    private fun fetchMedia(targetId: String, context: Context) {
        val worker = MediaRemoteWorker()
        // A numeric target is sent as the integer id and any other text as the second argument.
        // For example, "42" gives (42, null) and "abc" gives (null, "abc").
        val id = targetId.toIntOrNull()
        val fetchPlayableMedia = if (id != null) {
            worker.fetchPlayableMedia(id, null, OTTVS.currentUserId, OTTVS.currentProfileId, DeviceIdentityManager.default().identifier(context))
        } else {
            worker.fetchPlayableMedia(null, targetId, OTTVS.currentUserId, OTTVS.currentProfileId, DeviceIdentityManager.default().identifier(context))
        }
        compositeDisposable.add(fetchPlayableMedia.map {
            // Any exception thrown while parsing the media reaches the error callback below
            // instead of the success path.
            viewModelFromMedia(it)
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    fetchEntitle(it, context)
                },
                {
                    // The error is delivered synchronously and then cleared by the posted null, so
                    // each failure is observed once.
                    _error.value = it
                    _error.postValue(null)
                }
        ))
    }

    private fun fetchLiveEvent(targetId: String, context: Context) {
        val worker = LiveRemoteWorker()
        // A non-numeric id returns with no request, no error and no parameters.
        val id = targetId.toIntOrNull() ?: return
        compositeDisposable.add(worker.fetchLiveEvent(id).map {
            viewModelFromLiveEvent(it)
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    checkLiveEventConcurrency(it, context)
                },
                {
                    _error.value = it
                    _error.postValue(null)
                }
        ))
    }

    private fun fetchLiveEventGrid(targetId: String, context: Context) {
        val worker = LiveRemoteWorker()
        val localWorker = LiveLocalWorker()
        val id = targetId.toIntOrNull() ?: return
        // The grid is first read locally. If that fails, the full remote grid list is fetched and
        // the entry with the same id is picked, and InvalidParameterException is raised when none
        // matches.
        compositeDisposable.add(localWorker.fetchLiveEventGrid(id).onErrorResumeNext {
            worker.fetchLiveEventGrids(null, null).map { grids ->
                grids.find {
                    it.id == id
                } ?: throw InvalidParameterException()
            }
        }.map {
            // The resulting PlayableLive carries the grid's current liveEventId as its id. The
            // next step uses that id to look up the event itself.
            viewModelFromLiveEventGrid(it)
        }.flatMap { live ->
            worker.fetchLiveEvent(live.id).map { event ->
                event.urlHLS?.let {
                    // When the event has an HLS URL it replaces the stream URL taken from the
                    // grid; otherwise the grid URL is kept.
                    live.streamURL = it
                }
                live
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    checkLiveEventGridConcurrency(it, context)
                },
                {
                    _error.value = it
                    _error.postValue(null)
                }
        ))
    }

    private fun fetchEntitle(playableMedia: ChromeCastModels.PlayableMediaViewModel, context: Context) {
        val worker = EntitleWorker()
        // Entitlement needs a logged-in user. Without one the chain stops silently and the
        // concurrency check never runs.
        val userId = OTTVS.currentUserId ?: return
        compositeDisposable.add(worker.entitle(userId, playableMedia.id).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    // The concurrency check runs only after entitlement completes, so a refused
                    // entitlement ends in the error callback.
                    checkMediaConcurrency(playableMedia, context)
                },
                {
                    _error.value = it
                    _error.postValue(null)
                }
        ))
    }

    private fun checkMediaConcurrency(playableMedia: ChromeCastModels.PlayableMediaViewModel, context: Context) {
        val worker = ConcurrencyWorker()
        val userId = OTTVS.currentUserId ?: return
        // Media is checked with its id in the second argument and null for the live one. The live
        // checks below use the opposite order.
        compositeDisposable.add(worker.checkConcurrency(userId, playableMedia.id, null).map {
            // A true result means the screen limit was reached. Throwing turns it into an Error
            // that reaches the error callback with a fixed message.
            if (it == true) {
                throw Error("Limite de telas atingido")
            }
            it
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    val localUserId: Int = OTTVS.currentUserId ?: return@subscribe
                    shouldLoadNextMedia = playableMedia.type == ChromeCastModels.PlayableMediaViewModel.PlayableMediaType.EPISODE
                    val newParameters = ChromeCastModels.ChromeCastParameters(
                            localUserId,
                            DeviceIdentityManager.default().identifier(context),
                            playableMedia
                    )
                    // postValue is used here even though this runs on the main thread. Observers
                    // receive the value on a later main-thread pass.
                    _currentChromeCastParameters.postValue(newParameters)
                },
                {
                    _error.value = it
                    _error.postValue(null)
                }
        ))
    }

    private fun checkLiveEventConcurrency(playableLiveEvent: ChromeCastModels.PlayableLive, context: Context) {
        val worker = ConcurrencyWorker()
        val userId = OTTVS.currentUserId ?: return
        compositeDisposable.add(worker.checkConcurrency(userId, null, playableLiveEvent.id).map {
            if (it == true) {
                throw Error("Limite de telas atingido")
            }
            it
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    val localUserId: Int = OTTVS.currentUserId ?: return@subscribe
                    val newParameters = ChromeCastModels.ChromeCastParameters(
                            localUserId,
                            DeviceIdentityManager.default().identifierWithTime(context),
                            null,
                            playableLiveEvent
                    )
                    _currentChromeCastParameters.postValue(newParameters)
                },
                {
                    _error.value = it
                    _error.postValue(null)
                }
        ))
    }

    private fun checkLiveEventGridConcurrency(playableLiveEventGrid: ChromeCastModels.PlayableLive, context: Context) {
        val worker = ConcurrencyWorker()
        val userId = OTTVS.currentUserId ?: return
        compositeDisposable.add(worker.checkConcurrency(userId, null, playableLiveEventGrid.id).map {
            if (it == true) {
                throw Error("Limite de telas atingido")
            }
            it
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    val localUserId: Int = OTTVS.currentUserId ?: return@subscribe
                    val newParameters = ChromeCastModels.ChromeCastParameters(
                            localUserId,
                            DeviceIdentityManager.default().identifierWithTime(context),
                            null,
                            playableLiveEventGrid
                    )
                    _currentChromeCastParameters.postValue(newParameters)
                },
                {
                    _error.value = it
                    _error.postValue(null)
                }
        ))
    }

    fun fetchNextMedia() {
        val worker = MediaRemoteWorker()
        // This works only after a media cast has published its parameters; live parameters have no
        // playableMedia, so the call returns.
        val mediaId = currentChromeCastParameters.value?.playableMedia?.id ?: return
        val userId = OTTVS.currentUserId ?: return
        // There is no observeOn, so enqueuedMediaId is assigned on whatever thread the worker
        // emits on. Errors are ignored and leave the previous value.
        compositeDisposable.add(worker.fetchNextMediaId(mediaId, userId).subscribe(
                {
                    enqueuedMediaId = it
                },
                { }
        ))
    }

    /**
     * Parser
     */
    private fun viewModelFromMedia(media: Media): ChromeCastModels.PlayableMediaViewModel {
        // A media needs both a full title and a DASH URL; a missing one throws, which the caller's
        // chain routes to error.
        val title = media.fullTitle
        val url = media.smooth?.urlDashStreaming
        if (null == title || null == url) {
            throw Throwable("Invalid media")
        }
        // A subtitle is kept only when name, code and VTT URL are all present; partial entries are
        // dropped rather than failing the media.
        val subtitles = media.fileInfo?.subtitles?.mapNotNull { subtitle ->
            val name = subtitle.name
            val code = subtitle.code
            val urlVTT = subtitle.urlVTT
            if (name != null && code != null && urlVTT != null) {
                ChromeCastModels.PlayableMediaViewModel.Subtitle(name, code, urlVTT)
            } else {
                null
            }
        }
        val type = media.type
        // The force-unwrap below throws when the media has no type or its raw value is not matched
        // by from, failing the whole chain.
        val parsedType = type?.let { ChromeCastModels.PlayableMediaViewModel.PlayableMediaType.from(it.rawValue) }
        // The poster is the URL of the first image of LARGE type, or null when none matches.
        val posterUrl = media.images?.firstOrNull { it ->
            it.typeId == ImageTypes.LARGE.rawValue
        }?.url
        // The last argument is true only for the two playable statuses; any other or missing
        // status gives false.
        return ChromeCastModels.PlayableMediaViewModel(
                media.id,
                parsedType!!,
                title,
                url,
                posterUrl,
                media.smooth?.kid,
                media.fileInfo?.creditStartsAt,
                media.playDetails?.lastPosition,
                media.fileInfo?.duration,
                subtitles,
                media.playDetails?.status == PlayDetails.PlayDetailStatus.CAN_PLAY || media.playDetails?.status == PlayDetails.PlayDetailStatus.CAN_PLAY_AND_HAS_BEEN_PLAYED_ON_THIS_DEVICE
        )
    }

    private fun viewModelFromLiveEvent(liveEvent: LiveEvent): ChromeCastModels.PlayableLive {
        val title = liveEvent.title
        val url = liveEvent.urlHLS
        if (null == title || null == url) {
            throw ChromeCastModels.InvalidLiveEventException()
        }
        // liveDateTimeId is only checked for presence: an event without one is rejected even
        // though the value is not copied.
        liveEvent.liveDateTimeId ?: throw ChromeCastModels.InvalidLiveEventException()
        return ChromeCastModels.PlayableLive(liveEvent.id, title, url, liveEvent.thumbPortrait)
    }

    private fun viewModelFromLiveEventGrid(liveEventGrid: LiveEventGrid): ChromeCastModels.PlayableLive {
        val title = liveEventGrid.name
        val url = liveEventGrid.urlHLS
        if (null == title || null == url) {
            throw ChromeCastModels.InvalidLiveEventGridException()
        }
        // Each required field of the current grid entry is checked in turn and none is stored. A
        // missing entry, liveEventId, liveDateTimeId, id or liveGridProgramId rejects the grid.
        liveEventGrid.currentLiveGrid()?.liveEventId ?: throw ChromeCastModels.InvalidLiveEventGridException()
        liveEventGrid.currentLiveGrid()?.liveDateTimeId ?: throw ChromeCastModels.InvalidLiveEventGridException()
        // Safe to force-unwrap because the checks above already threw if the current entry or its
        // liveEventId were null.
        val liveEventId = liveEventGrid.currentLiveGrid()!!.liveEventId!!
        liveEventGrid.currentLiveGrid()?.id ?: throw ChromeCastModels.InvalidLiveEventGridException()
        liveEventGrid.currentLiveGrid()?.liveGridProgramId ?: throw ChromeCastModels.InvalidLiveEventGridException()
        // The image comes from the current grid entry, not the grid itself, and may be null.
        return ChromeCastModels.PlayableLive(liveEventId, title, url, liveEventGrid.currentLiveGrid()?.imgURLT)
    }
}
