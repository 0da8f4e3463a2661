/*
 * Robolectric tests that cast a title. cast() clears the shared CastDevice record, signs in
 * against the local server, presses a title's play button in MainActivity and builds
 * AppChromeCastActivity from the intent that press started, then returns once the device has
 * recorded a load. The tests read back what the screen sent through CastDevice (namespace
 * messages, loads with their options, the play state) and drive the screen's controls, dialogs and
 * next-episode button on Robolectric's main-looper clock. CastDevice is global, so each test
 * resets it before acting. The screen's controller is kept in a field so a test can take the
 * screen it drove through teardown.
 */
package br.com.evvonex.android.modules.chromeCast

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.OptionsProvider
import kotlinx.serialization.internal.HexConverter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testing.CastDevice
import testing.CastDeviceShadow
import testing.CastMediaClientShadow
import testing.CastSessionBaseShadow
import testing.CastSessionManagerShadow
import testing.CastSessionShadow
import testing.LocalServerRule
import testing.idleMainLooperUntil
import testing.items
import testing.latestDialog
import testing.pick
import testing.press
import testing.queuedOnMainLooper
import java.time.Duration

/**
 * Casting a title: with a Cast device chosen (the stand-in of testing.CastDeviceShadow), a title's
 * play button in MainActivity hands it to AppChromeCastActivity, which sends it to the receiver and
 * drives it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CastDeviceShadow::class, CastSessionManagerShadow::class, CastSessionBaseShadow::class, CastSessionShadow::class, CastMediaClientShadow::class])
class CastJobTest {
    @get:Rule
    val local = LocalServerRule()
    /**
     * Every message the screen sends must be addressed to this namespace; sentMessages() fails the
     * test on any other.
     */
    private val namespace = "urn:x-cast:com.fennobex.Looke.cast.extras"
    /**
     * Set by cast() and kept so the next-episode test can pause, stop and destroy the same screen
     * it drove.
     */
    private lateinit var screen: ActivityController<AppChromeCastActivity>

    /** The cast screen MainActivity starts when [mediaId]'s play button is pressed, once the receiver has loaded it. */
    private fun cast(mediaId: Int): AppChromeCastActivity {
        // Must come first. CastDevice keeps loads and messages from earlier tests, and without the
        // reset the wait below would end at once on an old load.
        CastDevice.reset()
        local.signIn("ana@example.com", "senha123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.playMainMediaOf(mediaId)
        // The press only records a started intent; Robolectric does not launch it. The cast screen
        // is therefore built from that intent and taken through create, start and resume.
        screen = Robolectric.buildActivity(AppChromeCastActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val cast = screen.get()
        // The load reaches the device after setup, so the caller gets the screen only once a load
        // is recorded; cast(101) leaves exactly one.
        idleMainLooperUntil { CastDevice.loads.isNotEmpty() }
        return cast
    }

    @Test
    fun mainActivityLetsGoOfTheCastContextWhenDestroyed() {
        // Resets first so listeners left by other tests' activities don't count. After a plain
        // setup and destroy, MainActivity must leave none registered on the device.
        CastDevice.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        assertEquals(emptyList<Any>(), CastDevice.stateListeners)
    }

    /**
     * The !! fails the test when a load carries no metadata.
     */
    private val MediaInfo.title get() = metadata!!.getString(MediaMetadata.KEY_TITLE)

    /** Drags the bar to [percent] as the viewer would. */
    private fun AppChromeCastActivity.drag(percent: Int) {
        // Calls the listener with fromUser set to true, the path a touch takes. Here the bar runs
        // from 0 to 100, so 50 is half the stream.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, percent, true)
    }

    private fun AppChromeCastActivity.times() = listOf(timeElapsedTextView!!.text.toString(), timeRemainingTextView!!.text.toString())

    /**
     * Checks each recorded message's namespace and parses its body, keeping the order in which
     * they were sent.
     */
    private fun sentMessages() = CastDevice.messages.map { (to, message) -> assertEquals(namespace, to); JSONObject(message) }

    @Test
    fun aTitleIsCastToTheReceiverAndDrivenFromTheControls() {
        val app = RuntimeEnvironment.getApplication()
        // The Cast framework finds its options through the manifest.
        val optionsProvider = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")
        // Instantiates the provider named in the manifest by reflection, as the framework does, so
        // a missing class or constructor fails here. The receiver id must be the literal
        // CAST_RECEIVER_APP_ID.
        assertEquals("CAST_RECEIVER_APP_ID", (Class.forName(optionsProvider!!).newInstance() as OptionsProvider).getCastOptions(app).receiverApplicationId)

        val cast = cast(101)
        val base = System.getProperty("ottvs.baseURL")
        assertEquals("O Farol", cast.titleTxt!!.text)

        // The licence message (the encrypted user and device ids in the licence URL), then the customData one, then the load.
        val (licence, customData) = sentMessages()
        // The destructuring above reads only the first two messages, so control messages sent
        // later do not affect these checks.
        assertEquals("license", licence.getString("type"))
        // \Q…\E matches the base literally, so dots and slashes in it are not read as regex.
        // matchEntire fails if anything precedes or follows the URL.
        val licenceURL = Regex("\\Q$base\\E/widevine\\?user=([0-9a-fA-F]+)&device=[0-9a-fA-F]+&deviceType=Android").matchEntire(licence.getString("value"))!!
        // The user parameter is hex. Turned back into bytes and decrypted, it must give 1001, the
        // same user id sent as u in the load below.
        assertEquals("1001", EncriptaCrypto().decrypt(HexConverter.parseHexBinary(licenceURL.groupValues[1])))
        assertEquals("customData" to "", customData.getString("type") to customData.getString("value"))
        val (media, options) = CastDevice.loads.single()
        assertEquals(listOf("$base/files/stream/sample.mpd", MediaInfo.STREAM_TYPE_BUFFERED, "application/dash+xml", "O Farol"),
            listOf(media.contentId, media.streamType, media.contentType, media.title))
        // customData carries u = 1001, p = 0 and m = 101, the id whose play button was pressed.
        assertEquals(listOf(1001, 0, 101), listOf("u", "p", "m").map { media.customData!!.getInt(it) })
        // Starts from the beginning and plays at once, which is why playing is already true below.
        assertEquals(0L to true, options.playPosition to options.autoplay)

        // The controls: pause, play, a drag to half of the 95 min, and the times of the receiver's position as it plays on.
        CastDevice.streamDuration = 95 * 60_000L
        // With a duration of 95 min (5,700,000 ms), a drag to 50 puts both labels at 2,850,000 ms,
        // which reads 47:30 each.
        assertTrue(CastDevice.playing)
        cast.buttonPlayPause!!.performClick()
        assertFalse(CastDevice.playing)
        cast.buttonPlayPause!!.performClick()
        assertTrue(CastDevice.playing)
        cast.drag(50)
        assertEquals(listOf("00:47:30", "00:47:30"), cast.times())
        // After 10.5 s on the clock, elapsed reads 47:40 and remaining reads 47:20. The bar stays
        // at 50 because 2,860,000 of 5,700,000 ms is still 50%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_500))
        assertEquals(listOf("00:47:40", "00:47:20"), cast.times())
        assertEquals(50, cast.seekBar!!.progress)

        // Audio: the receiver's languages are offered, and a pick sends setAudio.
        CastDevice.receive(namespace, """{"audioLang": {"0": "pt", "1": "en"}}""")
        // This one button opens a chooser: its negative button leads to audio, its positive button
        // to subtitles.
        cast.buttonAudioAndSubtitles!!.performClick()
        latestDialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf("Portuguese", "English"), latestDialog().items())
        latestDialog().pick("English")
        // Subtitles: a pick sends its vtt, "Nenhuma" turns them off.
        cast.buttonAudioAndSubtitles!!.performClick()
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("Português", "English", "Nenhuma"), latestDialog().items())
        latestDialog().pick("English")
        cast.buttonAudioAndSubtitles!!.performClick()
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        latestDialog().pick("Nenhuma")
        // drop(2) skips the licence and customData messages. setAudio is read by its langName and
        // the others by value; captionsOff shows an empty value, as optString returns an empty
        // string when the key is absent.
        assertEquals(listOf("setAudio en", "WebVTT $base/files/subtitles/en.vtt", "captionsOff "),
            sentMessages().drop(2).map { it.getString("type") + " " + it.optString(if (it.has("langName")) "langName" else "value") })
    }

    @Test
    fun nextEpisodeIsOfferedNearTheEndAndCast() {
        val episode = cast(211)
        // 42 min is 2,520,000 ms. A drag to 98 lands at 2,469,600 ms, 50.4 s before the end.
        CastDevice.streamDuration = 42 * 60_000L
        // Dragged to 50 s before the end nothing is fetched yet; played on, the next episode is
        // fetched 45 s before the end, and 30 s before it the button shows.
        episode.drag(98)
        // One second on, 49.4 s remain, which is still above 45 s, so nothing is fetched yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(episode.viewModel.enqueuedMediaId)
        // Five seconds more leaves about 44.4 s, under 45 s, so the next title is fetched. Its
        // answer arrives asynchronously, hence the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        idleMainLooperUntil { episode.viewModel.enqueuedMediaId != null }
        assertEquals(212, episode.viewModel.enqueuedMediaId)
        val next = episode.findViewById<View>(R.id.nextMediaBtn)
        assertEquals(View.INVISIBLE, next.visibility)
        // Fifteen seconds more leaves about 29 s, under 30 s, so the button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(View.VISIBLE, next.visibility)

        next.performClick()
        // The press sends a second load on the same session; the screen's title and its intent's
        // targetId follow it.
        idleMainLooperUntil { CastDevice.loads.size == 2 }
        val (media, options) = CastDevice.loads.last()
        assertEquals(listOf("Vale Perdido: A Trilha", 212, 0L), listOf(media.title, media.customData!!.getInt("m"), options.playPosition))
        assertEquals("Vale Perdido: A Trilha", episode.findViewById<TextView>(R.id.titleTxt).text)
        assertEquals("212", episode.intent.getStringExtra("targetId"))

        // Left, the screen's time loop ends with it.
        screen.pause().stop().destroy()
        // One second on lets any tick posted before destroy run; after that, the observer must not
        // have queued itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val queued = queuedOnMainLooper()
        // The description of what is still queued also serves as the failure message.
        assertFalse(queued, "addPeriodicTimeObserver" in queued)
    }
}
