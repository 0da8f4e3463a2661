/*
 * Runs a full-screen video player screen. onAfterCreate connects the player view, ad container,
 * controls and analytics, copies intent extras into the view model and, when a source is given,
 * starts the content fetch. LiveData observers then prepare the player, attach a heartbeat and
 * show errors. Player view delegate callbacks send the analytics enter event, and cleanup sends
 * the exit event before releasing the player. A manifest meta-data flag decides whether stopping
 * the activity finishes it or only pauses playback, and a stalled live stream is retried on a
 * backup URL after ten seconds.
 */
package com.fennobex.player.moviePlayer

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fennobex.encriptaAnalytics.EncriptaAnalytics
import com.fennobex.encriptaAnalytics.EncriptaAnalyticsLiveContent
import com.fennobex.encriptaAnalytics.EncriptaAnalyticsMedia
import com.fennobex.encriptaAnalytics.EncriptaAnalyticsView
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater
import com.fennobex.externPlayer.MediaSourceHelperInterface
import com.fennobex.externPlayer.PlayerView
import com.fennobex.externPlayer.PlayerViewDelegate
import com.fennobex.externPlayer.interfaces.IControls
import com.fennobex.externPlayer.models.PlayerModels
import com.fennobex.misc.LocalizedString
import com.fennobex.player.moviePlayer.controls.PlayerControls
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Open so a subclass can supply the views. The open nullable fields below start as null, and every
 * use goes through safe calls, so any field left unset makes the related feature do nothing.
 */
open class MoviePlayerActivity : AppCompatActivity(), EncriptaAnalyticsView,
    PlayerViewDelegate {

    /**
     * Obtained through viewModels(), so it is scoped to this activity and outlives configuration
     * changes while the views are rebuilt.
     */
    val viewModel: MoviePlayerViewModel by viewModels()

    open var playerView: PlayerView? = null
    open var overlayAdContainer: ViewGroup? = null
    open var controls: IControls? = null
    open var nextMediaBtn: Button? = null
    open var mediaSourceHelper: MediaSourceHelperInterface? = null
    override var encriptaAnalytics: EncriptaAnalytics? = null
    /**
     * Defaults to true. onAfterCreate replaces it with the manifest meta-data value stored under
     * FINISH_ON_STOP, when the app has any meta-data.
     */
    private var finishOnStop = true

    /**
     * Only reads playerView, controls, overlayAdContainer, nextMediaBtn and mediaSourceHelper, so
     * a subclass must assign them before calling this. Analytics is injected first because later
     * steps use it.
     */
    open fun onAfterCreate() {
        encriptaAnalytics = EncriptaAnalytics.injectFrom(this.application)
        encriptaAnalytics?.setupForContainer(this, this)

        playerView?.mediaSourceHelper = mediaSourceHelper
        playerView?.delegate = this

        overlayAdContainer?.visibility = View.GONE
        playerView?.daiAdContainer = overlayAdContainer

        // A vastURL extra is wrapped in VASTSettings on the view model. When it is absent, the
        // existing settings stay as they are.
        this.intent.extras?.getString("vastURL")?.let {
            viewModel.vastSettings = PlayerModels.VASTSettings(it)
        }

        (this.intent.extras?.get("source") as? MoviePlayerViewModel.Source)?.let {
            // The dialog is built inside runOnUiThread, so it lands on the main thread whichever
            // thread calls the delegate.
            viewModel.setMoviePlayerDelegate(object : MoviePlayerDelegate {
                override fun showResetViewDialog() {
                    runOnUiThread {
                        // Cannot be cancelled, so the user must choose start-from-beginning or
                        // continue before the view model goes on.
                        val alert = AlertDialog.Builder(this@MoviePlayerActivity)
                            .setTitle(LocalizedString("Assistir do início?", this@MoviePlayerActivity))
                            .setCancelable(false)
                            .setPositiveButton("Sim") { dialog, _ ->
                                viewModel.startFromBegin(this@MoviePlayerActivity)
                                dialog.dismiss()
                            }
                            .setNegativeButton("Não") { dialog, _ ->
                                viewModel.continueVideo(this@MoviePlayerActivity)
                                dialog.dismiss()
                            }
                            .create()
                        alert.show()
                    }
                }
            })
            viewModel.source = it
            viewModel.targetId = this.intent.extras?.getString("targetId")
            viewModel.simpleURL = this.intent.extras?.getString("simpleURL")
            // Reached only when the intent carries a Source extra. Without one, no fetch is
            // started and the observers receive nothing.
            viewModel.fetchContent(this)
        }

        this.intent.extras?.let {
            // getInt returns 0 for a missing key. 0 is passed on as null, so no limit is set. For
            // example, a missing extra gives 0 and then null, while 3 gives 3.
            val lineLimit = it.getInt("verticalLineLimit")
            playerView?.player?.setVerticalLineLimit(if (lineLimit == 0) null else lineLimit)
        }

        // metaData is null when the app declares no meta-data entries. In that case finishOnStop
        // stays true.
        val info: ApplicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        val bundle = info.metaData

        if (bundle != null) {
            finishOnStop = bundle.getBoolean(FINISH_ON_STOP, true)
        }

        // Controls are linked first because the window's system-UI listener and the observers call
        // into controls.
        setupControls()
        setupWindow()
        setupObservers()

        playerView?.setOnClickListener {
            controls?.show()
        }
    }

    /**
     * With finishOnStop set, every stop tears the player down and finishes. Otherwise, a stop that
     * is not finishing only pauses, so the same player can resume later. The full teardown happens
     * only when the activity is finishing.
     */
    override fun onStop() {
        super.onStop()
        if (finishOnStop) {
            cleanupPlayer()
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Cutout mode and no-limits layout were enabled only on API 28 and up, so they are
            // reset under the same check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            }
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            finish()
        }
        else {
            if (!isFinishing) {
                playerView?.player?.pause()
            } else {
                cleanupPlayer()
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                    window.attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                }
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                finish()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        encriptaAnalytics?.pageViewForContainerClass(this::class.java, this)
    }

    /**
     * Play/pause returns true straight from the function. Rewind and fast forward seek 10 seconds
     * back or forward. Every handled key also shows the controls, and other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val isHandled = when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                controls?.show()
                if (playerView?.player?.isPlaying() == true) {
                    playerView?.player?.pause()
                } else {
                    playerView?.player?.play()
                }
                return true
            }
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                controls?.show()
                playerView?.player?.skipBySeconds(-10.0)
                true
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                controls?.show()
                playerView?.player?.skipBySeconds(10.0)
                true
            }
            else -> false
        }
        return isHandled || super.onKeyDown(keyCode, event)
    }

    /**
     * Keeps the screen on and enters immersive full screen. On API 28 and up, content also draws
     * into the display cutout.
     */
    private fun setupWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LOW_PROFILE
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN) > 0) {
                controls?.hide()
            } else {
                controls?.show()
            }
        }
    }

    /**
     * Links controls and player in both directions. The activity reference is set only when
     * controls is a PlayerControls.
     */
    private fun setupControls() {
        val playerControls = controls as? PlayerControls
        playerControls?.activity = this
        controls?.hide()
        controls?.player = playerView?.player
        playerView?.player?.controls = controls
    }

    /**
     * Each observer is tied to this activity's lifecycle, so it receives values only while the
     * activity is started.
     */
    private fun setupObservers() {
        val currentPlayerParameters = viewModel.currentPlayerParameters
        val heartbeatItem = viewModel.heartbeatItem
        val error = viewModel.error
        val isLoading = viewModel.isLoading
        isLoading.observe(this, { shouldShowLoading ->
            if (shouldShowLoading != null) {
                controls?.isLoading = shouldShowLoading
            }
        })
        currentPlayerParameters.observe(this, { parameters ->
            playerView?.prepare(parameters)
        })
        // A media item wins over a live item. Nothing is attached unless the underlying player is
        // a SimpleExoPlayer.
        heartbeatItem.observe(this, { pair ->
            val media = pair.first
            val live = pair.second
            val exoPlayer = playerView?.player?.exoPlayer() as? SimpleExoPlayer
            if (exoPlayer != null) {
                if (media != null) {
                    EncriptaHeartbeater.default.attachForMedia(this, exoPlayer, media)
                } else if (live != null) {
                    EncriptaHeartbeater.default.attachForLive(this, exoPlayer, live)
                }
            }
        })
        error.observe(this, { throwable ->
            if (throwable != null) {
                // Falls back to toString() when the throwable has no localized message.
                showError(throwable.localizedMessage ?: throwable.toString())
            }
        })
    }

    /**
     * playerExit runs before stop and release so the exit event can still read the player's
     * position.
     */
    private fun cleanupPlayer() {
        EncriptaHeartbeater.default.dettach()
        playerExit()
        playerView?.player?.stop()
        playerView?.release()
    }

    private fun playerEnter() {
        // Returns early until parameters exist, so no enter event is sent before content has
        // loaded.
        val currentPlayerParameters = viewModel.currentPlayerParameters.value ?: return
        if (viewModel.source == MoviePlayerViewModel.Source.MEDIA) {
            encriptaAnalytics?.let { ea ->
                val media = EncriptaAnalyticsMedia(
                    id = currentPlayerParameters.playableMedia?.id ?: 0,
                    title = currentPlayerParameters.playableMedia?.title,
                    length = currentPlayerParameters.playableMedia?.duration
                )
                ea.playerEnterForMedia(media, this)
            }
        }
        else if (viewModel.source == MoviePlayerViewModel.Source.LIVE_EVENT || viewModel.source == MoviePlayerViewModel.Source.LIVE_EVENT_GRID) {
            encriptaAnalytics?.let { ea ->
                val liveEvent = EncriptaAnalyticsLiveContent(
                    id = viewModel.targetId?.toIntOrNull() ?: 0,
                    title = controls?.currentTitle
                )
                ea.playerEnterForLiveEvent(liveEvent, this)
            }
        }
    }

    private fun playerExit() {
        val currentPlayerParameters = viewModel.currentPlayerParameters.value ?: return
        if (viewModel.source == MoviePlayerViewModel.Source.MEDIA) {
            encriptaAnalytics?.let { ea ->
                val media = EncriptaAnalyticsMedia(
                    id = currentPlayerParameters.playableMedia?.id ?: 0,
                    title = currentPlayerParameters.playableMedia?.title,
                    length = currentPlayerParameters.playableMedia?.duration
                )
                // ExoPlayer reports currentPosition in milliseconds. The value is cut to Int and
                // is 0 when there is no player.
                val offset = playerView?.player?.exoPlayer()?.currentPosition?.toInt() ?: 0
                ea.playerExitForMediaAtTime(media, offset, this)
            }
        }
        else if (viewModel.source == MoviePlayerViewModel.Source.LIVE_EVENT || viewModel.source == MoviePlayerViewModel.Source.LIVE_EVENT_GRID) {
            encriptaAnalytics?.let { ea ->
                val liveEvent = EncriptaAnalyticsLiveContent(
                    id = viewModel.targetId?.toIntOrNull() ?: 0,
                    title = controls?.currentTitle
                )
                ea.playerExitForLiveEvent(liveEvent, this)
            }
        }
    }

    /**
     * Acts only for live content that has a backup URL and only while the player is still
     * buffering. It then writes the backup URL into the current parameters object and prepares the
     * player again.
     */
    private fun onPlaybackStalled() {
        val stalledReconnectableURL = viewModel.backupStreamURL ?: return
        val currentParameters = viewModel.currentPlayerParameters.value ?: return
        if (currentParameters.playableLive == null) {
            return
        }
        val shouldPlay = playerView?.player?.exoPlayer()?.playbackState == Player.STATE_BUFFERING
        if (shouldPlay) {
            currentParameters.playableLive?.streamURL = Uri.parse(stalledReconnectableURL)
            playerView?.prepare(currentParameters)
        }
    }

    fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * The meta-data key read from the application manifest in onAfterCreate.
         */
        const val FINISH_ON_STOP: String = "com.fennobex.player.moviePlayer.finishOnStop"
    }

    /**
     * Called by the player view. The analytics enter event is sent here, not at creation.
     */
    override fun playerViewDidStartMedia(playerView: PlayerView) {
        Log.i("com.fennobex.log", "playerViewDidStartMedia")
        playerEnter()
        addNextMediaTimeObserver()
    }

    override fun playerViewDidStopMedia(playerView: PlayerView) {
        Log.i("com.fennobex.log", "playerViewDidStopMedia")
    }

    override fun playerViewDidReceiveError(playerView: PlayerView, error: PlayerModels.Error) {
        Log.i("com.fennobex.log", "playerViewDidReceiveError: $error")
    }

    override fun playerViewDidReceiveAssetCreationError(playerView: PlayerView, error: Error) {
        Log.i("com.fennobex.log", "playerViewDidReceiveAssetCreationError: $error")
    }

    override fun playerViewDidReceivePlaybackError(playerView: PlayerView, error: PlayerModels.Error) {
        Log.i("com.fennobex.log", "playerViewDidReceivePlaybackError: $error")

        // Switch to the backup stream if playback is still stalled after a delay
        if (error == PlayerModels.Error.PLAYBACK_STALLED) {
            // Posted on the main looper with a delay of 10000 ms, which is 10 seconds.
            // onPlaybackStalled then checks the buffering state again before switching streams.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                onPlaybackStalled();
            }, 10000)
        }
    }
}
