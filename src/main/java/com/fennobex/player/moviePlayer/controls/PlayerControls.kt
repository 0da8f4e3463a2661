/*
 * Overlays playback controls on an IPlayer and keeps them in step with it: button, seek-bar and
 * slider listeners forward actions to the player, and the update methods read player state back
 * into the widgets. The widgets and activity are open nullable properties that the host assigns;
 * onAfterCreate then attaches listeners to whichever of them are non-null at that moment. show
 * fades the overlay in and, once the fade ends, arms a 2750 ms auto-hide through setupTimer, and
 * most interactions re-arm that timer. show and hide share hideHandler and fadeOut, so each can
 * cancel what the other started.
 */
package com.fennobex.player.moviePlayer.controls

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fennobex.externPlayer.interfaces.IControls
import com.fennobex.externPlayer.models.AudioOrSubtitleOption
import com.fennobex.externPlayer.models.PlayerModels
import com.fennobex.player.interfaces.IPlayer
import com.fennobex.player.moviePlayer.controls.customComponents.AnimatedPlayButton
import com.fennobex.player.moviePlayer.controls.customComponents.VerticalSlider
import com.fennobex.xmlInjector.getColorId
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import java.util.concurrent.TimeUnit

/**
 * Open so a subclass or host can supply its own widget views through the open properties below;
 * nothing here inflates a layout.
 */
open class PlayerControls(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), IControls {

    /**
     * A title set before titleTxt is assigned is only stored; it reaches the view on the next
     * assignment.
     */
    override var currentTitle: String? = null
        set(value) {
            field = value
            titleTxt?.text = value
        }

    override var player: IPlayer? = null

    /**
     * Every assignment, even with an unchanged value, refreshes the spinner and the play button.
     */
    override var isLoading: Boolean = false
        set(value) {
            field = value
            updateLoading()
        }

    /**
     * Every assignment, even with an unchanged value, reapplies the live-stream layout.
     */
    override var isLiveStreaming: Boolean = false
        set(value) {
            field = value
            updateStreaming()
        }

    /**
     * Must run after the widget properties are assigned, because listeners are attached only to
     * widgets that are non-null now; a widget assigned later gets no listener. The overlay starts
     * GONE and fully transparent.
     */
    fun onAfterCreate() {

        visibility = View.GONE
        alpha = 0f

        // The accent colour is looked up by name. Below API 21 the spinner keeps its default tint.
        val highlightColor = context.getColorId("colorAccent")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressBar?.indeterminateTintList = ColorStateList.valueOf(resources.getColor(highlightColor, null))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar?.indeterminateTintList = ColorStateList.valueOf(resources.getColor(highlightColor))
        }

        titleTxt?.text = null
        timeElapsedTextView?.text = "00:00:00"
        timeRemainingTextView?.text = "-00:00:00"

        hide()

        // View Configurations..
        this.setOnClickListener {
            hide()
        }
        buttonExit?.setOnClickListener {
            activity?.finish()
        }

        // The action depends on the state read before the click, and the icon is refreshed
        // afterwards from the player.
        buttonPlayPause?.setOnClickListener {
            if (player?.isPlaying() == true) {
                player?.pause()
            } else {
                player?.play()
            }

            updateIsPlaying()
            setupTimer()
        }

        // Whether this button is enabled is decided in updateCurrentTime, which needs more than 10
        // s already elapsed.
        buttonBackTenSeconds?.setOnClickListener {
            player?.skipBySeconds(-10.0)
            setupTimer()
        }

        buttonSkipTenSeconds?.setOnClickListener {
            player?.skipBySeconds(10.0)
            setupTimer()
        }

        // The overlay is hidden before entering picture-in-picture, and the timer is re-armed only
        // when an activity is set.
        buttonPiP?.setOnClickListener {
            hide()

            activity?.let {
                player?.popPictureInPicture(it)
                setupTimer()
            }
        }

        // Does nothing without an activity.
        buttonFillMode?.setOnClickListener {
            if (activity == null) {
                return@setOnClickListener
            }

            // Toggles between the zoom and fit resize modes; updateFillMode shows the fit icon while
            // zoom is active.
            player?.setFillMode(if (player?.currentFillMode() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) AspectRatioFrameLayout.RESIZE_MODE_FIT else AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
            setupTimer()
        }

        // The negative button opens the audio list and the positive button opens the subtitle
        // list. The neutral button only closes the dialog.
        buttonAudioAndSubtitles?.setOnClickListener {
            val dialog = AlertDialog.Builder(context)
                    .setTitle("Opções")
                    .setNegativeButton("Áudio") { _, _ ->
                        showAudioOptions()
                    }
                    .setPositiveButton("Legendas") { _, _ ->
                        showSubtitleOptions()
                    }
                    .setNeutralButton("Cancelar") { _, _ ->

                    }
                    .create()

            dialog.show()
        }

        buttonBack?.setOnClickListener {
            activity?.onBackPressed()
        }

        // Item 0 is the automatic entry, so stream i sits at item i + 1. With streams 1080 and 720
        // the items are Auto, 1080p, 720p; picking item 2 limits to 720 and picking item 0 passes
        // null.
        videoSizeTxt?.setOnClickListener {
            val streams = player?.availableVideoStreams() ?: return@setOnClickListener

            val resolutions = listOf("Auto") + streams.map { "${it.resolution}p" }

            AlertDialog.Builder(context)
                    .setTitle("Video")
                    .setItems(resolutions.toTypedArray()) { dialog, which ->
                        if (which == 0) {
                            player?.setVerticalLineLimit(null)
                        } else {
                            player?.setVerticalLineLimit(streams[which - 1].resolution)
                        }
                    }
                    .show()
        }

        setupSeekBar()
        setupBrightnessVerticalSlider()



    }

    /**
     * The bar runs from 0 to 10000, the max set in updateCurrentTime(Double), so progress / 10000
     * is a fraction; for example 2500 seeks to 0.25. Only user changes seek, so programmatic
     * progress updates are not fed back to the player.
     */
    private fun setupSeekBar() {
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    player?.seekToPercentage(progress.toDouble() / 10000.00)
                    updateInterface()
                    setupTimer()
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
                // noop
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                // noop
            }
        })
    }

    private fun setupBrightnessVerticalSlider() {
        // The system setting runs from 0 to 255 and the slider from 0 to 1; 128 becomes about
        // 0.502. If the read throws, the slider starts at 0.5.
        val startingValue = try {
            val brightness = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            brightness / 255f
        } catch (error: Throwable) {
            Log.e("com.fennobex.log", error.localizedMessage)
            0.5f
        }

        brightnessVerticalSlider?.value = startingValue
        // The value goes into this window's screenBrightness, not the system setting. The cast
        // requires the context to be an Activity, or the lambda throws ClassCastException.
        brightnessVerticalSlider?.onValueChange = {
            val lp = (context as Activity).window.attributes
            lp.screenBrightness = it
            (context as Activity).window.attributes = lp

            (context as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
    }

    /**
     * Returns silently when there is no player or no options. Dialog indices map directly onto the
     * option list.
     */
    private fun showAudioOptions() {
        val audios = player?.audioOptions() ?: return

        val dialog = AlertDialog.Builder(context)
                .setTitle("Audios")
                .setItems(audios.map { it.name }.toTypedArray()) { dialog, which ->
                    player?.selectAudio(audios[which])
                }
                .create()

        dialog.show()
    }

    /**
     * A "None" entry with a null value is placed first, so item 0 turns subtitles off and item n
     * selects subtitles[n - 1].
     */
    private fun showSubtitleOptions() {
        val subtitles = player?.subtitles() ?: return

        val updatedOptions = listOf(AudioOrSubtitleOption(
                "None",
                null
        )) + subtitles

        val dialog = AlertDialog.Builder(context)
                .setTitle("Legendas")
                .setItems(updatedOptions.map { it.name }.toTypedArray()) { dialog, which ->
                    if (which == 0) {
                        player?.selectSubtitle(null)
                    } else {
                        player?.selectSubtitle(updatedOptions[which])
                    }
                }
                .create()

        dialog.show()
    }

    /**
     * Pending callbacks on the previous handler are dropped before a new one is posted, so at most
     * one hide is pending. Each call restarts the full 2750 ms.
     */
    private fun setupTimer() {
        hideHandler?.removeCallbacksAndMessages(null)
        hideHandler = Handler(Looper.getMainLooper())
        hideHandler?.postDelayed({
            hide()
        }, 2750)
    }

    /**
     * Runs on every progress update through updateCurrentTime(Double). updateBuffering may assign
     * isLoading, whose setter already calls updateLoading and updateIsPlaying, so those run twice
     * per pass.
     */
    fun updateInterface() {
        updateBuffering()
        updateIsPlaying()
        updateResolutionButton()
        updateStreaming()
        updatePiP()
        updateLoading()
        updateFillMode()
    }

    /**
     * isLoading changes only while playing or buffering; any other status while paused keeps the
     * previous value.
     */
    private fun updateBuffering() {
        val isPlaying = player?.isPlaying() ?: false

        if (isPlaying) {
            isLoading = false
        } else if (!isPlaying && player?.currentStatus() == PlayerModels.PlayerStatus.BUFFERING) {
            isLoading = true
        }
    }

    private fun updateIsPlaying() {
        val isPlaying = player?.isPlaying() ?: false
        buttonPlayPause?.setIsPlaying(isPlaying)
    }

    private fun updatePiP() {
        buttonPiP?.isEnabled = player?.isPictureInPictureSupported(context) == true
    }

    /**
     * INVISIBLE keeps the hidden views' layout space, so the rest of the controls do not shift. A
     * later updateCurrentTime(Double, Double) call writes the elapsed time over the live label.
     */
    private fun updateStreaming() {
        seekBar?.visibility = if (isLiveStreaming) View.INVISIBLE else View.VISIBLE
        timeRemainingTextView?.visibility = if (isLiveStreaming) View.INVISIBLE else View.VISIBLE
        buttonSkipTenSeconds?.visibility = if (isLiveStreaming) View.INVISIBLE else View.VISIBLE
        buttonBackTenSeconds?.visibility = if (isLiveStreaming) View.INVISIBLE else View.VISIBLE

        if (isLiveStreaming) {
            timeElapsedTextView?.text = "NO AR"
        }
    }

    /**
     * The spinner and the play button are never visible together.
     */
    private fun updateLoading() {
        if (isLoading) {
            progressBar?.visibility = View.VISIBLE
            progressBar?.animate()
        } else {
            progressBar?.visibility = View.INVISIBLE
            progressBar?.clearAnimation()
        }

        buttonPlayPause?.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE

        updateIsPlaying()
    }

    /**
     * The icon shows the mode that the next tap switches to: the fit icon while zoomed, the fill
     * icon otherwise.
     */
    private fun updateFillMode() {
        if (player?.currentFillMode() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
            buttonFillMode?.setImageResource(fillModeFitImageId)
        } else {
            buttonFillMode?.setImageResource(fillModeFillImageId)
        }
    }

    /**
     * When the player reports no line count, the previous label stays.
     */
    private fun updateResolutionButton() {
        if (player?.currentVerticalLineCount() == null) {
            return
        }
        videoSizeTxt?.text = "${player!!.currentVerticalLineCount()!!}p"
    }

    /**
     * Lays the window out behind translucent system bars, then pads the container by the
     * status-bar height at the top and the navigation-bar height on the right. The navigation
     * padding is 0 on devices with a permanent menu key.
     */
    override fun show() {
        val decorView = activity?.window?.decorView
        decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        val outRect = Rect()
        activity?.window?.windowManager?.defaultDisplay?.getRectSize(outRect)

        val outRect2 = Rect()
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(outRect2)

        val navigationBarHeightResource = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val navigationBarHeightValue = if (!ViewConfiguration.get(context).hasPermanentMenuKey()) {
            context.resources.getDimensionPixelSize(navigationBarHeightResource)
        } else {
            0
        }

        val statusBarHeightResource = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeightValue = context.resources.getDimensionPixelSize(statusBarHeightResource)

        // The left and bottom padding come from this view's own padding, not the container's.
        constraintLayout?.setPadding(paddingLeft, statusBarHeightValue, navigationBarHeightValue, paddingBottom)

        buttonPlayPause?.requestFocus()

        updateInterface()

        // A fade-out still running is dropped, so its end does not hide the controls shown now.
        fadeOut?.removeAllListeners()
        fadeOut?.cancel()
        visibility = View.VISIBLE
        alpha = 0f
        // The fade always starts from alpha 0, even if a hide was midway. The auto-hide timer
        // starts only after the 500 ms fade-in ends.
        val animator = ObjectAnimator.ofFloat(this, "alpha", 1f)
        animator.duration = 500
        animator.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) { }

            override fun onAnimationStart(animation: Animator) { }

            override fun onAnimationEnd(animation: Animator) {
                setupTimer()
            }

            override fun onAnimationCancel(animation: Animator) { }

        })
        animator.start()
    }

    /**
     * Switches back to immersive fullscreen, clears the translucent flags, removes the top and
     * right padding and cancels any pending auto-hide before fading out.
     */
    override fun hide() {
        val decorView = activity?.window?.decorView
        decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        constraintLayout?.setPadding(paddingLeft, 0, 0, paddingBottom)
        hideHandler?.removeCallbacksAndMessages(null)

        val animator = ObjectAnimator.ofFloat(this, "alpha", 0f)
        // Kept so show can cancel this fade and drop its listener before the end sets GONE.
        fadeOut = animator
        animator.duration = 500
        animator.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) { }

            override fun onAnimationStart(animation: Animator) { }

            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) { }

        })
        animator.start()
    }

    /**
     * percentage is taken as a fraction from 0 to 1, on the same 10000 scale that setupSeekBar
     * divides by; 0.4237 gives progress 4237.
     */
    override fun updateCurrentTime(percentage: Double) {
        seekBar?.max = 10000
        seekBar?.progress = (percentage * 100 * 100).toInt()
        updateInterface()
    }

    /**
     * Seconds become milliseconds, then hours, minutes mod 60 and seconds mod 60. 3725.6 s becomes
     * 3725600 ms, giving 1 h, 62 mod 60 = 2 min and 3725 mod 60 = 5 s, so the label reads
     * 01:02:05.
     */
    override fun updateCurrentTime(timeRemainingSeconds: Double, timeElapsedSeconds: Double) {
        if (timeRemainingSeconds.toInt() == Int.MIN_VALUE || timeElapsedSeconds.toInt() == Int.MIN_VALUE) {
            return
        }

        val currentTemporalValueStart = timeElapsedSeconds * 1000
        val strElapsedTime = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(currentTemporalValueStart.toLong()),
                TimeUnit.MILLISECONDS.toMinutes(currentTemporalValueStart.toLong()) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(currentTemporalValueStart.toLong()) % TimeUnit.MINUTES.toSeconds(1))
        val remainingTemporalValueStart = timeRemainingSeconds * 1000
        val strRemainingTime = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(remainingTemporalValueStart.toLong()),
                TimeUnit.MILLISECONDS.toMinutes(remainingTemporalValueStart.toLong()) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(remainingTemporalValueStart.toLong()) % TimeUnit.MINUTES.toSeconds(1))

        // A skip button is enabled only when there are more than 10 s to move in that direction.
        buttonBackTenSeconds?.isEnabled = timeElapsedSeconds > 10.00
        buttonSkipTenSeconds?.isEnabled = timeRemainingSeconds > 10.00

        timeElapsedTextView?.text = strElapsedTime
        timeRemainingTextView?.text = "-$strRemainingTime"
    }

    /**
     * Needed for the system-UI changes, exit, back, picture-in-picture and fill mode. While it is
     * null, those paths do nothing.
     */
    var activity: Activity? = null

    open var videoSizeTxt: TextView? = null

    open var timeElapsedTextView: TextView? = null

    open var timeRemainingTextView: TextView? = null

    /**
     * Drawable resource ids for the fill-mode button. They are 0 until the host assigns them.
     */
    open var fillModeFitImageId: Int = 0

    open var fillModeFillImageId: Int = 0

    open var buttonPiP: ImageView? = null

    open var buttonFillMode: ImageView? = null

    open var titleTxt: TextView? = null

    open var progressBar: ProgressBar? = null

    open var buttonBack: ImageView? = null

    open var seekBar: SeekBar? = null

    open var buttonAudioAndSubtitles: Button? = null

    open var buttonPlayPause: AnimatedPlayButton? = null

    open var buttonSkipTenSeconds: ImageView? = null

    open var buttonBackTenSeconds: ImageView? = null

    open var buttonExit: ImageView? = null

    open var constraintLayout: ViewGroup? = null

    open var brightnessVerticalSlider: VerticalSlider? = null

    /**
     * Replaced on each setupTimer call and emptied by hide.
     */
    private var hideHandler: Handler? = null
    /**
     * The most recent fade-out animator started by hide.
     */
    private var fadeOut: Animator? = null
}
