/*
 * Turns a requested source (catalogue media, trailer, offline download, live event, live grid or a
 * bare URL) into the PlayerParameters the player screen observes. fetchContent picks a branch by
 * source. Each branch fetches and validates its content, then, for media and live content, runs an
 * entitlement and/or screen-concurrency check before posting parameters and a heartbeat item.
 * Every Rx chain is held in one CompositeDisposable cleared in onCleared. Errors and the loading
 * flag are published as a value immediately followed by a posted null, so observers see the value
 * once and then a reset.
 */
package com.fennobex.player.moviePlayer

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fennobex.deviceIdentityManager.DeviceIdentityManager
import com.fennobex.encriptaDownloader.EncriptaDownloader
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater.HeartbeatLiveContent
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater.HeartbeatMedia
import com.fennobex.encriptaWorkers.concurrency.ConcurrencyWorker
import com.fennobex.encriptaWorkers.entitle.EntitleWorker
import com.fennobex.encriptaWorkers.live.LiveLocalWorker
import com.fennobex.encriptaWorkers.live.LiveRemoteWorker
import com.fennobex.encriptaWorkers.media.MediaRemoteWorker
import com.fennobex.externPlayer.models.PlayerModels
import com.fennobex.externPlayer.models.PlayerModels.PlayableLive
import com.fennobex.externPlayer.models.PlayerModels.PlayableMedia
import com.fennobex.externPlayer.models.PlayerModels.PlayerParameters
import com.fennobex.externPlayer.models.PlayerModels.PlaylistType.HLS
import com.fennobex.externPlayer.models.PlayerModels.PlaylistType.MPEG4_FILE
import com.fennobex.externPlayer.models.PlayerModels.VASTSettings
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.models.LiveEvent
import com.fennobex.ottvs.models.LiveEventGrid
import com.fennobex.ottvs.models.Media
import com.fennobex.ottvs.models.PlayDetails
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import com.fennobex.player.moviePlayer.MoviePlayerModels.PlayableLiveEventGridViewModel
import com.fennobex.player.moviePlayer.MoviePlayerModels.PlayableLiveEventViewModel
import com.fennobex.player.moviePlayer.MoviePlayerModels.PlayableMediaViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.security.InvalidParameterException

/**
 * The service is stored but none of the methods shown read it; each fetch instead creates its own
 * worker (MediaRemoteWorker, LiveRemoteWorker, EntitleWorker, ConcurrencyWorker) per call.
 */
class MoviePlayerViewModel(
    private var service: IService = RemoteService()
) : ViewModel() {

    /**
     * rawValue lets the source travel as an Int and be rebuilt with fromRawValue.
     */
    enum class Source(val rawValue: Int) {

        MEDIA(0),
        OFFLINE_MEDIA(1),
        TRAILER(2),
        LIVE_EVENT(3),
        LIVE_EVENT_GRID(4),
        SIMPLE_URL(5);

        companion object {
            /**
             * Returns null for any Int outside 0..5. fetchContent then matches no branch, so only
             * the loading signal is emitted.
             */
            fun fromRawValue(rawValue: Int): Source? {
                return values().firstOrNull { it.rawValue == rawValue }
            }
        }

    }

    /**
     * Set with setValue and then reset with postValue(null). fetchContent must therefore be called
     * on the main thread, or setValue throws.
     */
    private val _isLoading: MutableLiveData<Boolean> = MutableLiveData()
    private val _currentPlayerParameters: MutableLiveData<PlayerParameters> = MutableLiveData()
    /**
     * Exactly one side of the pair is non-null. Media checks post (HeartbeatMedia, null), and both
     * live checks post (null, HeartbeatLiveContent).
     */
    private val _heartbeatItem: MutableLiveData<Pair<HeartbeatMedia?, HeartbeatLiveContent?>> = MutableLiveData()
    private val _error: MutableLiveData<Throwable> = MutableLiveData()
    /**
     * Only used to ask for the resume-or-restart dialog when a media has a saved position; a null
     * delegate skips the dialog silently.
     */
    private var moviePlayerDelegate: MoviePlayerDelegate? = null
    /**
     * Owns every subscription started here, so disposing it in onCleared stops all pending fetch
     * and check chains together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Must be set, together with targetId (or simpleURL for SIMPLE_URL), before fetchContent,
     * because those values are force-unwrapped there.
     */
    var source: Source? = null
    var targetId: String? = null // Id de uma midia ou evento ao vivo @see {property source}
    /**
     * Passed through to the player only for catalogue media, live events and live grids; trailer,
     * simple URL and offline parameters are built without it.
     */
    var vastSettings: VASTSettings? = null

    // States
    var backupStreamURL: String? = null
    /**
     * Holds the fetched media while the resume dialog is shown, so startFromBegin and
     * continueVideo can carry on from it later.
     */
    var playableMedia: PlayableMediaViewModel? = null
    /**
     * Set to true only after a successful concurrency check for an EPISODE, and to false for any
     * other media type.
     */
    var shouldLoadNextMedia: Boolean = false
    /**
     * Copied from the media's saved position when the dialog is requested; the parameters
     * themselves take the position from playableMedia via lastPositionFrom.
     */
    var lastPosition: Int = 0
    /**
     * Filled asynchronously by fetchNextMedia and left unchanged if that call fails.
     */
    var enqueuedMediaId: Int? = null
    var hasNextMediaObserver = false
    var simpleURL: String? = null

    val isLoading: LiveData<Boolean>
        get() = _isLoading
    val currentPlayerParameters: LiveData<PlayerParameters>
        get() = _currentPlayerParameters
    val heartbeatItem: LiveData<Pair<HeartbeatMedia?, HeartbeatLiveContent?>>
        get() = _heartbeatItem
    val error: LiveData<Throwable>
        get() = _error

    // Lifecycle Methods

    override fun onCleared() {
        super.onCleared()

        // Without this, callbacks could still post to LiveData and the delegate after the
        // ViewModel is gone.
        compositeDisposable.dispose()
    }

    // Public Methods

    fun setMoviePlayerDelegate(moviePlayerDelegate: MoviePlayerDelegate) {
        this.moviePlayerDelegate = moviePlayerDelegate
    }

    /**
     * Zeroing the stored position makes lastPositionFrom yield 0 instead of the saved value. For
     * example, with duration 2 the margin is 120000 - 0 >= 30, so playback starts at 0.
     */
    fun startFromBegin(context: Context) {
        this.playableMedia?.lastPosition = 0
        continueVideo(context)
    }

    fun continueVideo(context: Context) {
        // Does nothing if no media was stored, i.e. fetchMedia never reached the resume-dialog
        // branch.
        val playableMedia = this.playableMedia ?: return
        fetchEntitle(playableMedia, context)
    }

    fun fetchContent(context: Context) {
        // Sets true synchronously, then queues a null that the main thread applies later, so
        // observers get a one-shot true followed by a reset.
        this._isLoading.value = true
        this._isLoading.postValue(null)

        // MEDIA and TRAILER share one fetch; the source is checked again in its success callback
        // to choose between trailer playback and the full entitlement path.
        if (source == Source.MEDIA || source == Source.TRAILER) {
            fetchMedia(targetId!!, context)
        } else if (source == Source.OFFLINE_MEDIA) {
            fetchOfflineMedia(targetId!!, context)
        } else if (source == Source.LIVE_EVENT) {
            fetchLiveEvent(targetId!!, context)
        } else if (source == Source.LIVE_EVENT_GRID) {
            fetchLiveEventGrid(targetId!!, context)
        } else if (source == Source.SIMPLE_URL) {
            playSimpleMedia(simpleURL!!, context)
        }
    }

    // Private Methods

    private fun fetchMedia(mediaId: String, context: Context) {
        val mediaService = MediaRemoteWorker()
        // An Int-parsable id is sent as a media id, anything else as a trailer id. For example,
        // "42" gives id = 42 with a null trailerId, while "abc" gives id = null with trailerId
        // "abc".
        val id = mediaId.toIntOrNull()

        val observable = if (id != null)
            mediaService.fetchPlayableMedia(
                id = id,
                trailerId =  null,
                clientUserId = OTTVS.currentUserId,
                profileId = OTTVS.currentProfileId,
                deviceIdentity = DeviceIdentityManager.default().identifier(context)
            )
        else
            mediaService.fetchPlayableMedia(
                id = null,
                trailerId =  mediaId,
                clientUserId = OTTVS.currentUserId,
                profileId = OTTVS.currentProfileId,
                deviceIdentity = DeviceIdentityManager.default().identifier(context)
            )

        compositeDisposable
            .add(
                observable
                    .map { media ->
                        viewModelFromMedia(media)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { playableMedia ->
                            if (this.source == Source.TRAILER)
                                // Trailers skip entitlement and concurrency checks and go straight
                                // to parameters.
                                this.playTrailer(playableMedia, context)
                            else {
                                // A positive saved position pauses the flow: the media is stored
                                // and the delegate is asked to show a dialog. A null or 0 position
                                // goes straight to entitlement.
                                if (playableMedia.lastPosition != null && (playableMedia.lastPosition ?: 0) > 0) {
                                    this.lastPosition = playableMedia.lastPosition ?: 0
                                    this.playableMedia = playableMedia
                                    // The chain ends here; playback only continues if
                                    // startFromBegin or continueVideo is called afterwards.
                                    this.moviePlayerDelegate?.showResetViewDialog()
                                } else {
                                    this.fetchEntitle(playableMedia, context)
                                }
                            }
                        },
                        { throwable ->
                            _error.value = throwable
                            // Same one-shot pattern as the loading flag: observers see the
                            // throwable once, then null.
                            _error.postValue(null)
                        }
                    )
            )
    }

    private fun playTrailer(playableMedia: PlayableMediaViewModel, context: Context) {
        // A media without trailerURL posts nothing, neither parameters nor an error.
        val trailerURL = playableMedia.trailerURL ?: return

        // With no current user the client id falls back to the string "0" instead of aborting.
        val parameters = PlayerParameters(
            playerClientId = OTTVS.currentUserId?.toString() ?: 0.toString(),
            userDeviceId = DeviceIdentityManager.default().identifier(context),
            playableMedia = PlayableMedia(
                id = playableMedia.id,
                title = playableMedia.title,
                streamURL = Uri.parse(trailerURL),
                playlistType = MPEG4_FILE
            )
        )
        _currentPlayerParameters.postValue(parameters)
    }

    private fun playSimpleMedia(url: String, context: Context) {
        // Plays the URL as an MPEG-4 file with fixed id 0 and title "Media", with no user or
        // entitlement checks.
        val parameters = PlayerParameters(
            playerClientId = OTTVS.currentUserId?.toString() ?: 0.toString(),
            userDeviceId = DeviceIdentityManager.default().identifier(context),
            playableMedia = PlayableMedia(
                id = 0,
                title = "Media",
                streamURL = Uri.parse(url),
                playlistType = MPEG4_FILE
            )
        )
        _currentPlayerParameters.postValue(parameters)
    }

    private fun fetchOfflineMedia(mediaId: String, context: Context) {
        // A non-numeric id returns silently, with no error posted.
        val offlineMediaId = mediaId.toIntOrNull() ?: return
        val download = EncriptaDownloader.default?.downloadForMediaId(offlineMediaId)

        // Only a missing download reports an error, and it does so synchronously, so this must
        // also run on the main thread.
        if (download == null) {
            _error.value = Error("No download found")
            _error.postValue(null)
            return
        }

        // Only id, type, title, stream URL and the concurrency flag come from here. lastPosition,
        // duration and subtitles are null, so the parameters below get a null position, a null
        // duration and no subtitles.
        val playableMedia = PlayableMediaViewModel(
            id = 0,
            type = PlayableMediaViewModel.PlayableMediaType.FILME,
            title = "Mídia Offline",
            streamURL = download?.request?.uri.toString(),
            trailerURL = null,
            kid = null,
            creditsStart = null,
            lastPosition = null,
            duration = null,
            subtitles = null,
            shouldCheckConcurrency = true,
            orderItemId = null,
            transactionType = null
        )

        // Parameters are built inside the observable's body, so the user id is read when the chain
        // is subscribed. With no current user, return@create emits nothing and no error either.
        val parametersObservable: Observable<PlayerParameters> =
            Observable.create { emitter ->
                val playerParameters = PlayerParameters(
                    playerClientId = OTTVS.currentUserId?.toString() ?: return@create,
                    userDeviceId = DeviceIdentityManager.default().identifier(context),
                    playableMedia = PlayableMedia(
                        id = playableMedia.id,
                        title = playableMedia.title,
                        streamURL = Uri.parse(playableMedia.streamURL),
                        lastPosition = this.lastPositionFrom(playableMedia),
                        duration = (playableMedia.duration)?.times(60),
                        encrypted = true,
                        offline = true,
                        subtitles = playableMedia.subtitles?.map {
                            PlayerModels.Subtitle(
                                name = it.name,
                                language = it.language,
                                subtitleURL = it.vttURL
                            )
                        }
                    )
                )

                // onComplete is never called, so this subscription stays held in the composite
                // until onCleared.
                emitter.onNext(playerParameters)
            }
        compositeDisposable
            .add(
                parametersObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { parameters ->
                            this._currentPlayerParameters.postValue(parameters)
                        },
                        { throwable ->
                            _error.value = throwable
                            _error.postValue(null)
                        }
                    )
            )
    }

    private fun fetchLiveEvent(
        liveEventId: String,
        context: Context
    ) {
        val service = LiveRemoteWorker()
        // Unlike the other branches, this only returns on a bad id; the loading flag already
        // posted stays as is.
        val id = liveEventId.toIntOrNull() ?: return

        this.compositeDisposable
            .add(
                service.fetchLiveEvent(id)
                    .map {
                        viewModelFromLiveEvent(it)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { liveEvent ->
                            checkLiveEventConcurrency(liveEvent, context)
                        },
                        { throwable ->
                            this._error.value = throwable
                            this._error.postValue(null)
                        }
                    )
            )
    }

    private fun fetchLiveEventGrid(
        liveEventGridId: String,
        context: Context
    ) {
        val remoteService = LiveRemoteWorker()
        val localService = LiveLocalWorker()
        // The grid comes from the local worker first. Any local failure falls back to fetching all
        // remote grids and picking the one with this id.
        val id = liveEventGridId.toIntOrNull() ?: return

        /*
         *  Prioridade: Tentar pegar o live grid do servico local mas usar o remoto caso necessário
         */

        this.compositeDisposable
            .add(
                localService.fetchLiveEventGrid(id)
                    .onErrorResumeNext {
                        // If no remote grid has the id, InvalidParameterException is thrown and
                        // reaches the error callback.
                        remoteService.fetchLiveEventGrids(null, null)
                            .map { grids ->
                                grids.firstOrNull { it.id == id } ?: throw InvalidParameterException()
                            }
                    }
                    .map {
                        // Validation throws InvalidLiveEventGridException inside map, so
                        // incomplete grids reach the error callback, not the concurrency check.
                        viewModelFromLiveEventGrid(it)
                    }
                    .flatMap { liveEventGrid ->
                        remoteService.fetchLiveEvent(liveEventGrid.liveEventId).map {liveEvent ->
                            val urlHls = liveEvent.urlHLS

                            // The live event's HLS URL and backup replace the grid's own URLs only
                            // when the event has a URL; otherwise the grid's URLs are kept.
                            if (urlHls != null) {
                                liveEventGrid.streamURL = urlHls
                                liveEventGrid.backupStreamURL = liveEvent.urlHLSBackup
                            }

                            liveEventGrid
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { liveEventGrid ->
                            this.checkLiveEventGridConcurrency(liveEventGrid, context)
                        },
                        { throwable ->
                            this._error.value = throwable
                            this._error.postValue(null)
                        }
                    )
            )
    }

    private fun fetchEntitle(playableMedia: PlayableMediaViewModel, context: Context) {
        val entitleWorker = EntitleWorker()
        // Without a current user the media flow stops silently here.
        val clientUserId = OTTVS.currentUserId ?: return

        compositeDisposable
            .add(
                entitleWorker
                    .entitle(clientUserId, playableMedia.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { (_, orderItemId, transactionId) ->
                            playableMedia.orderItemId = orderItemId
                            playableMedia.transactionType = transactionId
                            // The order item and transaction type are written onto the media
                            // before the concurrency check, because the heartbeat built there
                            // reads them back.
                            this.checkMediaConcurrency(playableMedia, context)
                        },
                        { throwable ->
                            this._error.value = throwable
                            this._error.postValue(null)
                        }
                    )
            )
    }

    private fun checkMediaConcurrency(playableMedia: PlayableMediaViewModel, context: Context) {
        val concurrencyWorker = ConcurrencyWorker()
        // The check is keyed by account and media id, with liveEventId null; the live checks do
        // the reverse.
        val clientAccountId = OTTVS.currentUserId ?: return

        this.compositeDisposable
            .add(
                concurrencyWorker.checkConcurrency(clientAccountId, playableMedia.id, liveEventId = null)
                    .map { limitReached ->
                        if (limitReached == true)
                            // Throwing inside map turns a reached screen limit into an error for
                            // the error callback. A null or false result is treated as allowed.
                            throw Error("Limite de telas atingido")
                        else
                            limitReached
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            this.shouldLoadNextMedia = playableMedia.type == PlayableMediaViewModel.PlayableMediaType.EPISODE

                            // The user id is read again on the main thread; if the user was
                            // cleared meanwhile, neither parameters nor a heartbeat are posted.
                            val clientAccount = OTTVS.currentUserId ?: return@subscribe

                            /*
                             *  Atualizar os Player Parameters para iniciar a midia
                             */
                            val parameters = PlayerParameters(
                                playerClientId = clientAccount.toString(),
                                userDeviceId = DeviceIdentityManager.default().identifier(context),
                                playableMedia = PlayableMedia(
                                    id = playableMedia.id,
                                    title = playableMedia.title,
                                    streamURL = Uri.parse(playableMedia.streamURL),
                                    lastPosition = this.lastPositionFrom(playableMedia),
                                    duration = (playableMedia.duration)?.times(60),
                                    encrypted = playableMedia.kid != null,
                                    subtitles = playableMedia.subtitles?.map {
                                        // Subtitles were already filtered in viewModelFromMedia,
                                        // so every entry here has a name, language and VTT URL.
                                        PlayerModels.Subtitle(
                                            name = it.name,
                                            language = it.language,
                                            subtitleURL = it.vttURL
                                        )
                                    }
                                ),
                                vastSettings = vastSettings
                            )
                            // Parameters are posted before the heartbeat item, so observers of
                            // both receive playback first.
                            _currentPlayerParameters.postValue(parameters)

                            /*
                            *   Atualizando o Heartbeat Item
                            * */
                            val heartbeatMedia = HeartbeatMedia(
                                id = playableMedia.id,
                                userId = clientAccount,
                                profileId = OTTVS.currentProfileId,
                                orderItemId = playableMedia.orderItemId,
                                transactionType = playableMedia.transactionType,
                                retailerId = OTTVS.authenticationTicket.retailerId
                            )
                            // Carries the entitlement data written in fetchEntitle; continuing
                            // without fetchEntitle would leave both fields null.
                            _heartbeatItem.postValue(Pair(heartbeatMedia, null))
                        },
                        { throwable ->
                            this._error.value = throwable
                            this._error.postValue(null)
                        }
                    )
            )
    }

    private fun checkLiveEventConcurrency(
        playableLiveEvent: PlayableLiveEventViewModel,
        context: Context
    ) {
        val concurrencyWorker = ConcurrencyWorker()
        // Same flow as checkMediaConcurrency, keyed by live event id instead of media id.
        val clientAccountId = OTTVS.currentUserId ?: return

        this.compositeDisposable
            .add(
                concurrencyWorker
                    .checkConcurrency(clientAccountId, mediaId = null, liveEventId = playableLiveEvent.id)
                    .map { limitReached ->
                        if (limitReached == true)
                            // Same limit handling as for media: a true result becomes an error.
                            throw Error("Limite de telas atingido")
                        else
                            limitReached
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            val clientAccount = OTTVS.currentUserId ?: return@subscribe
                            // The backup URL is kept on the ViewModel rather than in the
                            // parameters.
                            this.backupStreamURL = playableLiveEvent.backupStreamURL
                            val parameters = PlayerParameters(
                                playerClientId = clientAccount.toString(),
                                userDeviceId = DeviceIdentityManager.default().identifier(context),
                                playableLive = PlayableLive(
                                    id = playableLiveEvent.id,
                                    title = playableLiveEvent.title,
                                    streamURL = Uri.parse(playableLiveEvent.streamURL),
                                    playlistType = HLS
                                ),
                                vastSettings = this.vastSettings
                            )

                            _currentPlayerParameters.postValue(parameters)

                            // For a single event, playerContentId and liveEventId are both the
                            // event id, and the grid fields are null.
                            val heartbeatLiveContent = HeartbeatLiveContent(
                                playerContentId = playableLiveEvent.id,
                                liveEventId = playableLiveEvent.id,
                                playerUserId = OTTVS.currentProfileId,
                                clientAccountId = clientAccount,
                                liveDateTimeId = playableLiveEvent.liveDateTimeId,
                                liveGridId = null,
                                liveGridProgramId = null,
                                retailerId = OTTVS.authenticationTicket.retailerId
                            )

                            // Replaces any earlier heartbeat item with a live-only pair.
                            _heartbeatItem.postValue(Pair(null, heartbeatLiveContent))
                        },
                        { throwable ->
                            this._error.value = throwable
                            this._error.postValue(null)
                        }
                    )
            )
    }

    private fun checkLiveEventGridConcurrency(
        playableLiveEventGrid: PlayableLiveEventGridViewModel,
        context: Context
    ) {
        val concurrencyWorker = ConcurrencyWorker()
        // Concurrency for a grid is checked against the live event currently scheduled on it, not
        // the grid id.
        val clientAccountId = OTTVS.currentUserId ?: return

        this.compositeDisposable
            .add(
                concurrencyWorker
                    .checkConcurrency(clientAccountId, mediaId = null, liveEventId = playableLiveEventGrid.liveEventId)
                    .map { limitReached ->
                        if (limitReached == true)
                            // As in the other checks, a reached limit becomes an error for the
                            // error callback.
                            throw Error("Limite de telas atingido")
                        else
                            limitReached
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // Parameters use the grid id and title but the stream URL possibly
                            // replaced in fetchLiveEventGrid.
                            val clientAccount = OTTVS.currentUserId ?: return@subscribe
                            this.backupStreamURL = playableLiveEventGrid.backupStreamURL
                            val parameters = PlayerParameters(
                                playerClientId = clientAccount.toString(),
                                userDeviceId = DeviceIdentityManager.default().identifier(context),
                                playableLive = PlayableLive(
                                    id = playableLiveEventGrid.id,
                                    title = playableLiveEventGrid.title,
                                    streamURL = Uri.parse(playableLiveEventGrid.streamURL),
                                    playlistType = HLS
                                ),
                                vastSettings = this.vastSettings
                            )

                            _currentPlayerParameters.postValue(parameters)

                            // Unlike the single-event heartbeat, content id is the grid id and the
                            // live event, grid and program ids come from the grid's current entry.
                            val heartbeatLiveContent = HeartbeatLiveContent(
                                playerContentId = playableLiveEventGrid.id,
                                liveEventId = playableLiveEventGrid.liveEventId,
                                playerUserId = OTTVS.currentProfileId,
                                clientAccountId = clientAccount,
                                liveDateTimeId = playableLiveEventGrid.liveDateTimeId,
                                liveGridId = playableLiveEventGrid.liveGridId,
                                liveGridProgramId = playableLiveEventGrid.liveGridProgramId,
                                retailerId = OTTVS.authenticationTicket.retailerId
                            )

                            _heartbeatItem.postValue(Pair(null, heartbeatLiveContent))
                        },
                        { throwable ->
                            this._error.value = throwable
                            this._error.postValue(null)
                        }
                    )
            )
    }

    fun fetchNextMedia() {
        // Reads the last value applied to the LiveData, so it returns early while parameters are
        // still only posted, or when the current parameters are live (no playableMedia).
        val mediaId = currentPlayerParameters.value?.playableMedia?.id ?: return
        val remoteMediaService = MediaRemoteWorker()
        val clientAccountId = OTTVS.currentUserId ?: return

        // No observeOn is applied, so enqueuedMediaId is written on whatever thread the worker
        // emits on, and failures are ignored.
        compositeDisposable
            .add(
                remoteMediaService
                    .fetchNextMediaId(mediaId, clientAccountId)
                    .subscribe(
                        { nextMediaId ->
                            this.enqueuedMediaId = nextMediaId
                        },
                        { }
                    )
            )
    }

    // View Model Helpers

    private fun viewModelFromMedia(media: Media): PlayableMediaViewModel {
        // Runs inside map in fetchMedia, so every throw here arrives at that chain's error
        // callback.
        val title = media.fullTitle
        val url = media.smooth?.urlDashStreaming

        // A media needs both a full title and a DASH streaming URL; otherwise it is rejected with
        // a plain Throwable.
        if (title == null || url == null)
            throw Throwable("Invalid media")

        val fileInfoSubtitles = media.fileInfo?.subtitles
        var subtitles: List<PlayableMediaViewModel.Subtitle>?

        subtitles = fileInfoSubtitles?.mapNotNull { rawSubtitle ->
            if (rawSubtitle.name != null && rawSubtitle.code != null && rawSubtitle.urlVTT != null)
                // mapNotNull drops any subtitle missing a name, code or VTT URL, so a list with
                // only incomplete entries becomes empty, not null.
                PlayableMediaViewModel.Subtitle(
                    name = rawSubtitle.name!!,
                    language = rawSubtitle.code!!,
                    vttURL = rawSubtitle.urlVTT!!
                )
            else
                null
        }

        // A null media type makes the let yield null and the !! throw, which also ends in the
        // error callback.
        return PlayableMediaViewModel(
            id = media.id,
            type = media.type?.let { PlayableMediaViewModel.PlayableMediaType.from(it.rawValue) }!!,
            title = title,
            streamURL = url,
            trailerURL = media.metadata?.trailerUrl,
            kid = media.smooth?.kid,
            creditsStart = media.fileInfo?.creditStartsAt,
            lastPosition = media.playDetails?.lastPosition,
            duration = media.fileInfo?.duration,
            subtitles = subtitles,
            shouldCheckConcurrency = media.playDetails?.status == PlayDetails.PlayDetailStatus.CAN_PLAY || media.playDetails?.status == PlayDetails.PlayDetailStatus.CAN_PLAY_AND_HAS_BEEN_PLAYED_ON_THIS_DEVICE,
            orderItemId = null,
            transactionType = null
        )
    }

    /**
     * A live event needs a title, an HLS URL and a liveDateTimeId; any of them missing throws
     * InvalidLiveEventException.
     */
    private fun viewModelFromLiveEvent(liveEvent: LiveEvent): PlayableLiveEventViewModel {
        val title = liveEvent.title
        val streamURL = liveEvent.urlHLS

        if (title == null || streamURL == null)
            throw MoviePlayerModels.InvalidLiveEventException()

        val liveDateTimeId = liveEvent.liveDateTimeId

        if (liveDateTimeId == null)
            throw MoviePlayerModels.InvalidLiveEventException()

        return PlayableLiveEventViewModel(
            id = liveEvent.id,
            title = title,
            streamURL = streamURL,
            backupStreamURL = liveEvent.urlHLSBackup,
            kid = null,
            liveDateTimeId = liveDateTimeId
        )
    }

    /**
     * currentLiveGrid() is called again for each field, so every check assumes it returns the same
     * entry on each call.
     */
    private fun viewModelFromLiveEventGrid(liveEventGrid: LiveEventGrid): PlayableLiveEventGridViewModel {
        val title = liveEventGrid.name
        val streamURL = liveEventGrid.urlHLS

        if (title == null || streamURL == null)
            throw MoviePlayerModels.InvalidLiveEventGridException()

        // The grid's current entry must supply the live event id used for the follow-up fetch and
        // the concurrency check.
        val liveEventId = liveEventGrid.currentLiveGrid()?.liveEventId

        if (liveEventId == null)
            throw MoviePlayerModels.InvalidLiveEventGridException()

        val liveDateTimeId = liveEventGrid.currentLiveGrid()?.liveDateTimeId

        if (liveDateTimeId == null)
            throw MoviePlayerModels.InvalidLiveEventGridException()

        // The id and program id are only checked here and force-unwrapped when the model is built,
        // so these checks guard those !! below.
        if (liveEventGrid.currentLiveGrid()?.id == null ||
            liveEventGrid.currentLiveGrid()?.liveGridProgramId == null
        )
            throw MoviePlayerModels.InvalidLiveEventGridException()

        return PlayableLiveEventGridViewModel(
            id = liveEventGrid.id,
            title = title,
            streamURL = streamURL,
            backupStreamURL = liveEventGrid.urlHLSBackup,
            kid = liveEventGrid.keyId,
            liveEventId = liveEventId,
            liveDateTimeId = liveDateTimeId,
            liveGridProgramId = liveEventGrid.currentLiveGrid()?.liveGridProgramId!!,
            liveGridId = liveEventGrid.currentLiveGrid()?.id!!
        )
    }

    /**
     * Used for both online and offline media. It returns null whenever duration or lastPosition is
     * missing, so playback then starts without a resume position.
     */
    private fun lastPositionFrom(playableMediaViewModel: PlayableMediaViewModel): Int? {

        val lastPosition = playableMediaViewModel.lastPosition
        val duration = playableMediaViewModel.duration

        // A posição só é retomada se faltarem ao menos 30 unidades para o fim da mídia
        return if (duration != null && lastPosition != null) {
            // duration is scaled by 60 * 1000 before lastPosition is subtracted. For example,
            // duration 90 gives 5400000; lastPosition 5399990 leaves 10, below 30, so it is
            // dropped, while 1000000 leaves plenty and is kept.
            val abortLastPositionMS = (60L * 1000L * duration) - lastPosition
            val isLastPositionValid = abortLastPositionMS >= 30L

            // When the margin is too small the position becomes null rather than 0.
            if (isLastPositionValid) lastPosition else null
        } else null
    }
}
