/*
 * Robolectric tests of AppMoviePlayerActivity as MainActivity's play calls start it against the
 * local server. player() runs one play call on a created MainActivity, builds the player from the
 * intent that call started, and records the controller in players, which @After and
 * leaveLastPlayer() pause and stop. prepared() only drains the main looper until ExoPlayer has a
 * media item. playUntil() moves the clock on and sleeps briefly so ExoPlayer's own thread keeps
 * up; ready() and beatsReach() are built on it. Heartbeats are read back from the server by user
 * id, so tests that need a session sign in first.
 */
package br.com.evvonex.android.modules.player

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.player.moviePlayer.AppMoviePlayerActivity
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.LocalServerRule
import testing.idleMainLooperUntil
import testing.items
import testing.latestDialog
import testing.pick
import testing.press
import testing.queuedOnMainLooper
import java.time.Duration

/**
 * The playback jobs: AppMoviePlayerActivity started with the intent MainActivity's play calls put,
 * against the local API server. Robolectric has no media codecs, so ExoPlayer loads the manifests,
 * segments and subtitles the server serves, lists their tracks and reaches READY on the test clock
 * with nothing decoded: READY is the state these tests wait for. The vastURL MainActivity puts goes
 * only to the ImaAdsLoader stand-in, which loads nothing; the heartbeat goes to the local server's
 * stand-in, which ages the beats on the test clock.
 */
@RunWith(RobolectricTestRunner::class)
class AppMoviePlayerActivityTest {
    @get:Rule
    val local = LocalServerRule()
    private val base get() = System.getProperty("ottvs.baseURL")!!
    private val players = mutableListOf<ActivityController<AppMoviePlayerActivity>>()

    @After
    fun leavePlayers() {
        // Players are paused and stopped here, not destroyed.
        players.forEach { it.pause().stop() }
    }

    /** Leaves the last player started: onStop stops its heartbeat and releases ExoPlayer. */
    private fun leaveLastPlayer() {
        players.removeAt(players.lastIndex).pause().stop()
    }

    /** The player activity MainActivity starts from [play]. */
    private fun player(play: MainActivity.() -> Unit): AppMoviePlayerActivity {
        // Only created, because the activity is needed for its play calls and not shown.
        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        main.play()
        // Recorded before setup so @After stops it even if setup throws.
        val controller = Robolectric.buildActivity(AppMoviePlayerActivity::class.java, shadowOf(main).nextStartedActivity)
        players += controller
        return controller.setup().get()
    }

    /**
     * The cast fails the test if the app's wrapper holds a different Player type.
     */
    private val AppMoviePlayerActivity.exo get() = playerView!!.player!!.exoPlayer() as SimpleExoPlayer
    /**
     * Null until the view model's answer has set a media item.
     */
    private val AppMoviePlayerActivity.streamURL get() = exo.currentMediaItem?.playbackProperties?.uri?.toString()
    private fun AppMoviePlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits until the view model's answer has prepared the player (no clock needed). */
    private fun AppMoviePlayerActivity.prepared() = idleMainLooperUntil { exo.currentMediaItem != null }

    /** Moves the clock on 100 ms at a time, ExoPlayer's thread running on it, until [done] holds. */
    private fun playUntil(done: () -> Boolean) {
        // The deadline is 30 s of wall time, not test-clock time, so a state never reached fails
        // with "not reached" instead of hanging.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "not reached" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real pause lets ExoPlayer's playback thread handle what the 100 ms step queued
            // for it.
            Thread.sleep(10)
        }
    }

    private fun AppMoviePlayerActivity.ready() = playUntil { exo.playbackState == Player.STATE_READY }

    /** Plays on until the local server has received [count] beats from the user. */
    private fun beatsReach(userId: Int, count: Int) = playUntil { local.server.beats(userId).size >= count }

    /** Drags the controls' seek bar to [progress] (0 to 10000) as the viewer would. */
    private fun AppMoviePlayerActivity.drag(progress: Int) {
        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        // Passing fromUser as true mimics a touch. On the 0 to 10000 scale, 5000 on a 4,000 ms
        // title is 2,000 ms.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, progress, true)
    }

    private fun textLanguages(exo: SimpleExoPlayer) = (0 until exo.currentTrackGroups.length)
        .map { exo.currentTrackGroups[it].getFormat(0) }.filter { it.sampleMimeType == "text/vtt" }.map { it.language }

    @Test
    fun movieIsPreparedFromTheServersClearDashWithItsSubtitles() {
        local.signIn("ana@example.com", "senha123")
        val movie = player { playMainMediaOf(101) }
        movie.prepared()
        assertEquals("$base/files/stream/sample.mpd", movie.streamURL)
        // The server's answer marks this title as not encrypted.
        assertFalse(movie.viewModel.currentPlayerParameters.value!!.playableMedia!!.encrypted)
        assertEquals("O Farol", movie.text(R.id.titleTxt))

        movie.ready()
        // The two WebVTT tracks the server lists, in the order it lists them.
        assertEquals(listOf("pt", "en"), textLanguages(movie.exo))
        assertEquals(4000, movie.exo.duration)
        assertFalse(movie.exo.isPlayingAd)
        // seekToSeconds takes seconds, so 1.5 gives 1,500 ms.
        movie.playerView!!.player!!.seekToSeconds(1.5)
        assertEquals(1500, movie.exo.currentPosition)
    }

    @Test
    fun aWatchedTitleResumesWhereItsBeatsLeftIt() {
        local.signIn("ana@example.com", "senha123")
        // Paused half-way through its 4 s; the next beat tells the server where, and the viewer leaves.
        val watched = player { playMainMediaOf(101) }
        watched.ready()
        // Paused first so the position stays where the drag puts it until the beat is sent.
        watched.findViewById<View>(R.id.buttonPlayPause).performClick()
        watched.drag(5000)
        // The first beat from user 1001 carries that 2,000 ms position to the server.
        beatsReach(1001, 1)
        leaveLastPlayer()

        // Não keeps the saved 2,000 ms; Sim starts again from 0.
        for ((answer, position) in listOf("Não" to 2000L, "Sim" to 0L)) {
            val movie = player { playMainMediaOf(101) }
            idleMainLooperUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = latestDialog()
            assertEquals("Assistir do início?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            // Nothing is loaded until the viewer answers.
            assertNull(movie.exo.currentMediaItem)

            // single fails unless exactly one of the two buttons carries the answer's text.
            dialog.press(listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).single { dialog.getButton(it).text == answer })
            movie.prepared()
            assertEquals(position, movie.exo.currentPosition)
            leaveLastPlayer()
        }
    }

    @Test
    fun leavingAnEpisodeLeavesNoLoopRunning() {
        local.signIn("ana@example.com", "senha123")
        val episode = player { playMainMediaOf(211) }
        episode.ready()
        // Destroyed as well, so anything the activity had posted must be gone.
        players.removeAt(players.lastIndex).pause().stop().destroy()
        // Two seconds on lets every once-a-second check already posted run, so a loop that posts
        // itself again would show up in the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The progress, next-episode and mid-roll checks are no longer queued on the main looper.
        val queued = queuedOnMainLooper()
        // Fails if any of these names still appears in the description of the queue.
        assertFalse(queued, listOf("addPeriodicTimeObserver", "addNextMediaTimeObserver", "AppMoviePlayerActivity").any { it in queued })
    }

    @Test
    fun trailerPlaysTheProgressiveFile() {
        // Plays without signing in.
        val trailer = player { playTrailerOf(101) }
        trailer.prepared()
        assertEquals("$base/files/stream/trailer.mp4", trailer.streamURL)
        assertEquals("O Farol", trailer.text(R.id.titleTxt))
        trailer.ready()
    }

    @Test
    fun liveEventAndChannelPlayTheirHlsAndTheChannelSwitchesToItsBackup() {
        local.signIn("ana@example.com", "senha123")
        val event = player { playStreamingLiveEvent(301) }
        event.prepared()
        assertEquals("$base/files/live/live.m3u8", event.streamURL)
        assertEquals("Show ao Vivo", event.text(R.id.titleTxt))
        // A live event shows NO AR in place of the elapsed time and hides the seek bar.
        assertEquals("NO AR", event.text(R.id.timeElapsedTextView))
        assertEquals(View.INVISIBLE, event.findViewById<View>(R.id.seekBar).visibility)
        event.ready()

        // Canal Esportes' primary stream is not served: the player keeps buffering it, and 10 s on
        // it is prepared again with the backup stream. (Background threads may move the clock on
        // too, so times are checked from before the launch.)
        val launched = SystemClock.uptimeMillis()
        val channel = player { playStreamingLiveEventGrid(402) }
        channel.prepared()
        val primary = "$base/files/live/down.m3u8"
        assertEquals(primary, channel.streamURL)
        assertEquals("Canal Esportes", channel.text(R.id.titleTxt))
        // Each round checks that the player is either still buffering the primary or has switched,
        // and never before 10 s from launched.
        playUntil {
            val switched = channel.streamURL != primary
            check(switched || channel.exo.playbackState == Player.STATE_BUFFERING)
            check(!switched || SystemClock.uptimeMillis() >= launched + 10_000) { "switched before 10 s" }
            switched
        }
        // The backup is the same live playlist the event played.
        assertEquals("$base/files/live/live.m3u8", channel.streamURL)
        channel.ready()
    }

    @Test
    fun nextEpisodeIsOfferedNearTheEndAndPlayed() {
        local.signIn("ana@example.com", "senha123")
        val episode = player { playMainMediaOf(211) }
        episode.prepared()
        assertEquals("$base/files/episode/episode.mpd", episode.streamURL)
        episode.ready()
        // At 50,000 ms, each of the bar's 10000 steps is 5 ms.
        assertEquals(50_000, episode.exo.duration)

        // The viewer pauses and drags the bar to 45 s before the end (the next title is fetched),
        // then to 30 s before it (the button shows); the checks run each second.
        episode.findViewById<View>(R.id.buttonPlayPause).performClick()
        // 1000 steps is 5,000 ms, 45 s before the end; one second on, the next check fetches 212.
        episode.drag(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleMainLooperUntil { episode.viewModel.enqueuedMediaId != null }
        assertEquals(212, episode.viewModel.enqueuedMediaId)
        val next = episode.findViewById<View>(R.id.nextMediaBtn)
        // Fetched but not offered yet.
        assertEquals(View.INVISIBLE, next.visibility)

        // 4000 steps is 20,000 ms, 30 s before the end, so the next check shows the button.
        episode.drag(4000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        // The same activity switches to the next title, and its intent's targetId becomes 212.
        idleMainLooperUntil { episode.text(R.id.titleTxt) == "Vale Perdido: A Trilha" }
        episode.prepared()
        assertEquals("$base/files/episode/episode.mpd", episode.streamURL)
        assertEquals("212", episode.intent.getStringExtra("targetId"))
        episode.ready()
    }

    @Test
    fun tracksQualityAndFillModeArePickedInTheControls() {
        local.signIn("ana@example.com", "senha123")
        val movie = player { playMainMediaOf(101) }
        movie.prepared()
        movie.ready()
        val selector = movie.exo.trackSelector as DefaultTrackSelector

        movie.findViewById<View>(R.id.buttonAudioAndSubtitles).performClick()
        // The positive button leads to subtitles and the negative one to audio; here None is
        // listed first.
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("None", "Portuguese", "English"), latestDialog().items())
        latestDialog().pick("English")
        // The track switch lands asynchronously, so this waits until the single selected text
        // track is English.
        idleMainLooperUntil {
            val text = (0 until movie.exo.currentTrackSelections.length).mapNotNull { movie.exo.currentTrackSelections[it] }
                .map { it.getFormat(0) }.singleOrNull { it.sampleMimeType == "text/vtt" }
            text?.language == "en"
        }

        movie.findViewById<View>(R.id.buttonAudioAndSubtitles).performClick()
        latestDialog().press(AlertDialog.BUTTON_NEGATIVE)
        // Only one audio track is offered.
        assertEquals(listOf("Audio 1"), latestDialog().items())
        latestDialog().pick("Audio 1")

        movie.findViewById<View>(R.id.videoSizeTxt).performClick()
        // Auto, plus one entry per video height in the stream.
        assertEquals(listOf("Auto", "90p"), latestDialog().items())
        latestDialog().pick("90p")
        // 90p caps the selector's video height at 90, and Auto lifts the cap back to
        // Int.MAX_VALUE.
        assertEquals(90, selector.parameters.maxVideoHeight)
        movie.findViewById<View>(R.id.videoSizeTxt).performClick()
        latestDialog().pick("Auto")
        assertEquals(Int.MAX_VALUE, selector.parameters.maxVideoHeight)

        movie.findViewById<View>(R.id.buttonFillMode).performClick()
        // Each press switches the fill mode, to 4 and then back to 0.
        assertEquals(4, movie.playerView!!.player!!.currentFillMode())
        movie.findViewById<View>(R.id.buttonFillMode).performClick()
        assertEquals(0, movie.playerView!!.player!!.currentFillMode())
    }

    @Test
    fun screenLimitCountsOnlyTheTitlesStillBeating() {
        // Bruno's plan allows one screen. A title left more than the heartbeat's timeout ago no
        // longer counts: the next one plays.
        local.signIn("bruno@example.com", "senha456")
        player { playMainMediaOf(103) }.ready()
        // Waits for one beat so the server counts the title as being watched.
        beatsReach(1002, 1)
        leaveLastPlayer()
        // The server ages beats on the test clock, and 31 s puts that title's last beat beyond the
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // The live event plays, because the old title no longer counts.
        val live = player { playStreamingLiveEvent(301) }
        live.ready()

        // A second title while the first is still beating is refused.
        playUntil { local.server.beats(1002).any { it.has("liveEventId") } }
        // The live event's beats are arriving now, so a second title would exceed the one screen.
        val second = player { playMainMediaOf(102) }
        idleMainLooperUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Limite de telas atingido", ShadowToast.getTextOfLatestToast())
        // Refused before any media item was set, so the player stays IDLE.
        assertNull(second.exo.currentMediaItem)
        assertEquals(Player.STATE_IDLE, second.exo.playbackState)
    }

    @Test
    fun aTitleWithoutStreamShowsTheCodesError() {
        local.signIn("ana@example.com", "senha123")
        val series = player { playMainMediaOf(200) }
        idleMainLooperUntil { ShadowToast.getTextOfLatestToast() != null }
        // The server's answer for 200 ends in this toast, and nothing is loaded.
        assertEquals("Invalid media", ShadowToast.getTextOfLatestToast())
        assertNull(series.exo.currentMediaItem)
    }

    @Test
    fun heartbeatIsPostedEveryFifteenSecondsWhilePlaying() {
        local.signIn("ana@example.com", "senha123")
        // Taken before launch, since background threads may move the clock on too.
        val launched = SystemClock.uptimeMillis()
        player { playMainMediaOf(101) }.prepared()

        /** The next beat the local server receives, checking that it came no sooner than [after] ms from the launch. */
        fun beat(after: Long): JsonObject {
            // Counts the beats already received, so only a newer one ends the wait.
            val count = local.server.beats(1001).size
            playUntil {
                val arrived = local.server.beats(1001).size > count
                // A beat arriving earlier than after ms from launch fails the test.
                check(!arrived || SystemClock.uptimeMillis() >= launched + after) { "beat before $after ms" }
                arrived
            }
            return local.server.beats(1001).last()
        }
        // The first beat is due 15 s in.
        val first = beat(15_000)
        // It carries media 101, user 1001, transaction type 0 and retailer 1; the second beat, due
        // 30 s in, must keep the same sessionClientId.
        assertEquals(listOf(101, 1001, 0, 1), listOf("mediaId", "userId", "transactionType", "retailerId").map { first.get(it).asInt })
        // The next beat goes 15 s after the first, once its answer has arrived.
        assertEquals(first.get("sessionClientId"), beat(30_000).get("sessionClientId"))
    }
}
