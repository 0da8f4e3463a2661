/*
 * Drives a cast session from a phone screen: it plays media, pauses, seeks, and picks audio and
 * subtitle tracks. onAfterCreate reads the custom message namespace from the intent and listens on
 * it for the receiver's audio language list. If a source extra is present, it has the view model
 * fetch content, then wires the views and observers. Subclasses must assign the open view fields
 * before calling onAfterCreate, since listeners attach only to views that are non-null then.
 * updateInterface and updateCurrentTime turn the remote client's position into seek bar progress
 * and time labels, and audio and subtitle choices go back as JSON messages on the same namespace.
 */
package com.fennobex.chromeCast

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fennobex.player.moviePlayer.controls.customComponents.AnimatedPlayButton
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit

open class ChromeCastActivity : AppCompatActivity() {
    open var buttonPlayPause: AnimatedPlayButton? = null

    var castContext: CastContext? = null
    /**
     * Custom message channel name from the "namespace" extra; the receive callback and every
     * outgoing message use it.
     */
    var namespace: String? = null
    open var buttonAudioAndSubtitles: Button? = null
    open var nextMediaBtn: Button? = null
    open var coverImageView: ImageView? = null
    open var titleTxt: TextView? = null
    open var timeRemainingTextView: TextView? = null
    open var timeElapsedTextView: TextView? = null
    open var seekBar: SeekBar? = null
    var currentMedia: ChromeCastModels.PlayableMediaViewModel? = null
    open var progressBar: ProgressBar? = null
    /**
     * Filled only from receiver messages that carry "audioLang"; each such message replaces the
     * whole list.
     */
    var audioLanguages: List<ChromeCastModels.AudioLanguage>? = null
    val viewModel: ChromeCastActivityViewModel by viewModels()
    open var placeholderId = 0
    /**
     * Main-thread handler whose pending callbacks are all cleared in onDestroy.
     */
    internal val timeObserverHandler = Handler(Looper.getMainLooper())

    /**
     * Entry point for subclasses after their views are set, since setupView binds listeners only
     * to views that already exist.
     */
    open fun onAfterCreate() {
        intent.extras?.apply {
            getString("namespace")?.let {
                namespace = it
            }
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Only the current cast session is used, so the callback is registered only if a session
        // is already connected.
        castContext = CastContext.getSharedInstance()

        castContext?.sessionManager?.currentCastSession?.setMessageReceivedCallbacks(namespace!!) { castDevice, channelNamespace, message ->
            val messageJSON = JSONObject(message)
            // Messages without an "audioLang" object leave the previous list untouched.
            if (messageJSON.has("audioLang")) {
                // Starts from an empty list so languages from an earlier message do not pile up.
                audioLanguages = listOf()
                val audioLangJSON = messageJSON.getJSONObject("audioLang")
                val languages = audioLangJSON.keys()
                while (languages.hasNext()) {
                    val langID = languages.next()
                    // Each key is a numeric string and its value a language code; for example "2"
                    // mapped to "en" gives key 2, code "en" and the locale's display name.
                    val langName = audioLangJSON.getString(langID)
                    val language = Locale(langName).displayName
                    val audioLanguage = ChromeCastModels.AudioLanguage(
                        name = language,
                        code = langName,
                        key = langID.toInt()
                    )
                    audioLanguages = audioLanguages?.plus(audioLanguage)
                }
            }
        }

        // Without a source extra, nothing is fetched, and the screen only controls whatever is
        // already playing.
        val source = intent.extras?.get("source") as? ChromeCastModels.Source

        if (source != null) {
            viewModel.apply {
                this.source = source
                targetId = intent.extras?.getString("targetId")
            }
            // Results arrive through the LiveData observed in setupObservers.
            viewModel.fetchContent(this)
        }

        setupView()
        setupObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending handler message so none runs against a destroyed activity.
        timeObserverHandler.removeCallbacksAndMessages(null)
        namespace?.let { castContext?.sessionManager?.currentCastSession?.removeMessageReceivedCallbacks(it) }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun setupObservers() {
        viewModel.apply {
            currentChromeCastParameters.observe(
                this@ChromeCastActivity,
                { data: ChromeCastModels.ChromeCastParameters ->
                    val playableMedia = data.playableMedia
                    val playableLive = data.playableLive

                    // Acts only when exactly one of media or live is present; if both or neither
                    // are present, the update is ignored.
                    if (playableMedia == null && playableLive != null) {
                        playPlayableLive(playableLive)
                    } else if (playableMedia != null && playableLive == null) {
                        playPlayableMedia(playableMedia)
                    }
                })
            // Shows each non-null error as a long toast.
            error.observe(this@ChromeCastActivity,
                {
                    it?.let {
                        Toast.makeText(this@ChromeCastActivity, it.localizedMessage, Toast.LENGTH_LONG)
                            .show()
                    }
                })
        }

    }

    private fun setupView() {
        buttonPlayPause?.setOnClickListener {
            val remoteMediaClient =
                castContext?.sessionManager?.currentCastSession?.remoteMediaClient

            // Any state other than playing, including a missing status, sends play.
            when (remoteMediaClient?.mediaStatus?.playerState) {
                MediaStatus.PLAYER_STATE_PLAYING -> remoteMediaClient?.pause()
                else -> remoteMediaClient?.play()
            }
        }

        buttonAudioAndSubtitles?.setOnClickListener {

            // The negative button opens audio choices, the positive button opens subtitle choices,
            // and the neutral button just closes the dialog.
            val alertDialog = AlertDialog.Builder(this)
                .setTitle("Opções")
                .setNegativeButton("Áudio") { _, _ ->
                    showAudioOptions()
                }
                .setPositiveButton("Legendas") { _, _ ->
                    showSubtitleOptions()
                }
                .setNeutralButton("Cancelar") { _, _ -> }
                .create()

            alertDialog.show()
        }

        seekBar?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags seek, so the progress set by updateInterface does not loop
                    // back into a seek.
                    if (fromUser) {
                        // Treats progress as a percent; for example, 25 on a 3,600,000 ms stream
                        // seeks to 900,000 ms.
                        val percentComplete = progress / 100.0

                        castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.streamDuration?.let {length ->
                            val timeToGo = (length * percentComplete).toLong()

                            val seekOptions = MediaSeekOptions.Builder()
                                .setPosition(timeToGo)
                                .build()

                            castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.seek(seekOptions)
                        }

                        updateInterface()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
        )
    }

    /**
     * Returns early without a session; otherwise it syncs the play button, seek bar and time
     * labels with the remote client.
     */
    internal fun updateInterface() {
        val session = castContext?.sessionManager?.currentCastSession ?: return
        val remoteMediaClient = session.remoteMediaClient

        val isPlaying = remoteMediaClient?.mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PLAYING
        buttonPlayPause?.setIsPlaying(isPlaying)

        // With no known duration, the seek bar and both time labels are hidden instead of showing
        // wrong values.
        if (currentMedia?.duration == null) {
            seekBar?.visibility = View.INVISIBLE
            timeElapsedTextView?.visibility = View.INVISIBLE
            timeRemainingTextView?.visibility = View.INVISIBLE
        } else {
            val mediaLength: Int = currentMedia!!.duration!!
            seekBar?.visibility = View.VISIBLE
            timeElapsedTextView?.visibility = View.VISIBLE
            timeRemainingTextView?.visibility = View.VISIBLE

            // duration is given in minutes
            val lengthInSeconds = (mediaLength * 60).toDouble()
            session.remoteMediaClient?.apply {
                val currentPositionInSeconds = (approximateStreamPosition / 1000).toDouble()
                // Example: duration 90 gives 5400 s; a position of 2,700,500 ms truncates to 2700
                // s, which gives 50 percent.
                val percenageComplete = (currentPositionInSeconds / lengthInSeconds) * 100
                seekBar?.progress = percenageComplete.toInt()

                val timeRemainingInSeconds = lengthInSeconds - currentPositionInSeconds

                // A position past the stated duration leaves the labels and next-media observer
                // unchanged.
                if (timeRemainingInSeconds >= 0)
                    updateCurrentTime(timeRemainingInSeconds, currentPositionInSeconds)
            }
        }
    }

    /**
     * Formats both times as hours, minutes and seconds; for example, 3725 s becomes 01:02:05, and
     * hours are not wrapped at 24.
     */
    internal fun updateCurrentTime(timeRemainingSeconds: Double, timeElapsedSeconds: Double) {
        val timeElapsedMillis = (timeElapsedSeconds * 1000).toLong()

        val currentElapsedTimeText = String.format("%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(timeElapsedMillis),
            TimeUnit.MILLISECONDS.toMinutes(timeElapsedMillis) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(timeElapsedMillis) % TimeUnit.MINUTES.toSeconds(1)
        )

        val timeRemainingMillis = (timeRemainingSeconds * 1000).toLong()
        val remainingTimeText = String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(timeRemainingMillis),
            TimeUnit.MILLISECONDS.toMinutes(timeRemainingMillis) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(timeRemainingMillis) % TimeUnit.MINUTES.toSeconds(1)
        )
        timeRemainingTextView?.text = remainingTimeText
        timeElapsedTextView?.text = currentElapsedTimeText

        // Passes the remaining seconds on every refresh, so it is called each time updateInterface
        // sees a valid position.
        addNextMediaTimeObserver(timeRemainingSeconds)
    }

    fun showAudioOptions() {
        // Names and codes are built from the same list in the same order, so a tapped index maps
        // straight to its code.
        val audios =
            audioLanguages.orEmpty().map { it.name }.toTypedArray()
        val audioFiles =
            audioLanguages.orEmpty().map { it.code }.toTypedArray()

        AlertDialog.Builder(this)
            .setTitle("Audios")
            .setItems(audios) { _, audioIndex ->
                selectAudio(audioFiles[audioIndex])
            }
            .create()
            .show()
    }

    fun showSubtitleOptions() {
        val subtitles = currentMedia?.subtitles.orEmpty()
        // "Nenhuma" is always appended last, so choosing the last index turns captions off instead
        // of indexing subtitles.
        val subs = subtitles.map { it.name }.toTypedArray() + "Nenhuma"

        val alertDialog = AlertDialog.Builder(this)
            .setTitle("Legendas")
            .setItems(subs) { _, selectedSubtitle ->
                if (selectedSubtitle == subs.size - 1)
                    selectSubtitle(null)
                else
                    selectSubtitle(subtitles[selectedSubtitle])
            }
            .create()

        alertDialog.show()
    }

    fun selectAudio(code: String) {
        // Sends a setAudio message carrying the chosen language code on the custom namespace.
        val messageJSON = hashMapOf("type" to "setAudio", "langName" to code, "value" to null).toMap()
        castContext?.sessionManager?.currentCastSession?.sendMessage(namespace!!,
            JSONObject(messageJSON).toString())
    }

    /**
     * A null subtitle sends captionsOff, and any other subtitle sends its VTT URL as a WebVTT
     * message.
     */
    fun selectSubtitle(subtitle: ChromeCastModels.PlayableMediaViewModel.Subtitle?) {
        if (subtitle == null) {
            val messageJSON = hashMapOf("type" to "captionsOff").toMap()
            castContext?.sessionManager?.currentCastSession?.sendMessage(namespace!!,
                JSONObject(messageJSON).toString())
        } else {
            val messageJSON = hashMapOf("type" to "WebVTT", "value" to subtitle.vttURL).toMap()
            castContext?.sessionManager?.currentCastSession?.sendMessage(namespace!!,
                JSONObject(messageJSON).toString())
        }
    }
}
