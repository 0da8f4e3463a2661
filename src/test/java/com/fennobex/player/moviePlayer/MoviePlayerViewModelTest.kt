/*
 * Drives MoviePlayerViewModel against the local API server and checks what it publishes: player
 * parameters, heartbeat items and errors. Playing builds a view model, sets its source, target and
 * delegate, and observes its three LiveData before calling fetchContent. played() then runs the
 * main looper until parameters or an error arrive. A title with a resume point asks the delegate
 * first and publishes nothing until continueVideo or startFromBegin is called. The media sources
 * are built with the app's MediaSourceHelper and read by reflection to find the Widevine licence
 * URL.
 */
package com.fennobex.player.moviePlayer

import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.LiveData
import br.com.evvonex.android.modules.player.MediaSourceHelper
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater.HeartbeatLiveContent
import com.fennobex.externPlayer.MediaSourceHelperInterface
import com.fennobex.externPlayer.models.PlayerModels.PlayerParameters
import com.fennobex.externPlayer.models.PlayerModels.PlaylistType
import com.fennobex.player.moviePlayer.MoviePlayerViewModel.Source
import com.fennobex.widevine.Widevine
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.source.MediaSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.LocalServerRule
import testing.idleMainLooperUntil
import java.math.BigInteger

/** What the player view model makes of the server's media and live events: the player's parameters and heartbeat. */
@RunWith(RobolectricTestRunner::class)
class MoviePlayerViewModelTest {
    @get:Rule
    val local = LocalServerRule()
    private val context get() = RuntimeEnvironment.getApplication()
    private val base get() = System.getProperty("ottvs.baseURL")!!
    /**
     * ANDROID_ID of the emulated device, which the view model must pass as userDeviceId and which
     * the licence URL carries encrypted.
     */
    private val device get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** A player view model started on [source], with everything it publishes. */
    private inner class Playing(source: Source, targetId: String) {
        // Flipped by the delegate when the view model asks whether to resume, which happens before
        // it publishes any parameters.
        var askedToResume = false
        val viewModel = MoviePlayerViewModel().also {
            it.source = source
            it.targetId = targetId
            it.setMoviePlayerDelegate(object : MoviePlayerDelegate {
                override fun showResetViewDialog() { askedToResume = true }
            })
        }
        // Property initializers and init blocks run in textual order, so these observers exist
        // before fetchContent below and catch its first values.
        val parameters = collect(viewModel.currentPlayerParameters)
        val heartbeats = collect(viewModel.heartbeatItem)
        val errors = collect(viewModel.error)

        init { viewModel.fetchContent(context) }

        fun played(): PlayerParameters {
            // Stops at the first parameters or the first error; an error then fails the equality
            // check with its content shown, and single() demands exactly one set of parameters.
            idleMainLooperUntil { parameters.isNotEmpty() || errors.isNotEmpty() }
            assertEquals(listOf<Throwable>(), errors)
            return parameters.single()
        }
    }

    /**
     * The observer is never removed; nulls are skipped so the list holds only values actually
     * published.
     */
    private fun <T> collect(data: LiveData<T>) = mutableListOf<T>().also { list -> data.observeForever { if (it != null) list += it } }

    /** The app's media sources for the user and device of [parameters], with the key and Widevine environment the player activity uses. */
    private fun sourcesFor(parameters: PlayerParameters): MediaSourceHelperInterface =
        MediaSourceHelper(context, parameters.playerClientId, parameters.userDeviceId, EncriptaCrypto.defaultKey(), Widevine.environment)

    /** The licence URL of the Widevine session an ExoPlayer 2.14.2 source was given, if it was given one. */
    private fun licenceURL(source: MediaSource): String? {
        // getDeclaredField looks only at the object's own class, not its superclasses, so this
        // depends on the exact concrete classes the sources use.
        fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        // A source without a DefaultDrmSessionManager has no Widevine session, reported as null.
        val drm = source.field("drmSessionManager") as? DefaultDrmSessionManager ?: return null
        return drm.field("callback")!!.field("defaultLicenseUrl") as String
    }

    /**
     * BigInteger.toByteArray may prepend a sign byte, and takeLast(hex.length / 2) drops it: "80"
     * gives [0x00, 0x80], of which only [0x80] is kept.
     */
    private fun decrypt(hex: String) = EncriptaCrypto().decrypt(BigInteger(hex, 16).toByteArray().takeLast(hex.length / 2).toByteArray())

    @Test
    fun movieIsClearDashWithSubtitlesCreditsAndItsResumePoint() {
        local.signIn("ana@example.com", "senha123")
        val movie = Playing(Source.MEDIA, "102")
        // The resume point makes the view model ask the delegate and hold back the parameters,
        // which stay empty until continueVideo.
        idleMainLooperUntil { movie.askedToResume }
        assertEquals(600000, movie.viewModel.lastPosition)
        assertEquals(5900, movie.viewModel.playableMedia!!.creditsStart)
        assertTrue(movie.parameters.isEmpty())

        // Continuing keeps the resume point in the published media, as the lastPosition check
        // below shows.
        movie.viewModel.continueVideo(context)
        val parameters = movie.played()
        assertEquals("1001", parameters.playerClientId)
        assertEquals(device, parameters.userDeviceId)
        assertNull(parameters.playableLive)
        val media = parameters.playableMedia!!
        assertEquals(102, media.id)
        assertEquals("Corrida Noturna", media.title)
        assertEquals("$base/files/stream/sample.mpd", media.streamURL.toString())
        assertEquals(PlaylistType.DASH, media.playlistType)
        assertFalse(media.encrypted)
        assertFalse(media.offline)
        assertEquals(600000, media.lastPosition)
        assertEquals(104 * 60, media.duration)
        assertEquals(listOf("Português" to "$base/files/subtitles/pt.vtt", "English" to "$base/files/subtitles/en.vtt"),
            media.subtitles!!.map { it.name to it.subtitleURL })

        // heartbeatItem is a pair whose first half serves media and second half live events; a
        // media title fills only the first.
        val heartbeat = movie.heartbeats.single().first!!
        assertNull(movie.heartbeats.single().second)
        assertEquals(listOf(102, 1001, 3, 1), listOf(heartbeat.id, heartbeat.userId, heartbeat.transactionType, heartbeat.retailerId))

        // Clear DASH gets no Widevine; encrypted DASH gets the licence URL template (here the local stand-in) filled with the encrypted ids.
        assertNull(licenceURL(sourcesFor(parameters).createDASHMediaSource(media.streamURL, media.id, media.encrypted, liveStreaming = false, offline = false) {}))
        // The same clear stream is forced to encrypted so that a licence URL is produced and can
        // be read.
        val licence = licenceURL(sourcesFor(parameters).createDASHMediaSource(media.streamURL, media.id, encrypted = true, liveStreaming = false, offline = false) {})!!
        // The URL must be exactly the base followed by /widevine and two uppercase-hex query
        // values, which are captured for decrypting.
        val (user, deviceHex) = Regex("""^${Regex.escape(base)}/widevine\?user=([0-9A-F]+)&device=([0-9A-F]+)$""").find(licence)!!.destructured
        assertEquals("1001", decrypt(user))
        assertEquals(device, decrypt(deviceHex))

        // Starting over instead of resuming.
        val again = Playing(Source.MEDIA, "102")
        idleMainLooperUntil { again.askedToResume }
        // startFromBegin publishes the same media with its position at zero instead of the resume
        // point.
        again.viewModel.startFromBegin(context)
        assertEquals(0, again.played().playableMedia!!.lastPosition)
    }

    @Test
    fun trailerIsTheTrailerFileWithoutChecksNorHeartbeat() {
        // No sign-in here: a trailer still plays, with player client id "0" and no heartbeat.
        val trailer = Playing(Source.TRAILER, "101")
        val media = trailer.played().playableMedia!!
        assertEquals(PlaylistType.MPEG4_FILE, media.playlistType)
        assertEquals("$base/files/stream/trailer.mp4", media.streamURL.toString())
        assertEquals("O Farol", media.title)
        assertFalse(media.encrypted)
        assertEquals("0", trailer.parameters.single().playerClientId)
        assertTrue(trailer.heartbeats.isEmpty())
    }

    @Test
    fun liveEventIsClearHlsWithItsBackupAndALiveHeartbeat() {
        local.signIn("ana@example.com", "senha123")
        val event = Playing(Source.LIVE_EVENT, "301")
        val parameters = event.played()
        assertNull(parameters.playableMedia)
        val live = parameters.playableLive!!
        assertEquals(301, live.id)
        assertEquals("Show ao Vivo", live.title)
        assertEquals("$base/files/live/live.m3u8", live.streamURL.toString())
        assertEquals(PlaylistType.HLS, live.playlistType)
        assertFalse(live.encrypted)
        // The backup URL equals the main stream in this data.
        assertEquals("$base/files/live/live.m3u8", event.viewModel.backupStreamURL)

        // A live event fills only the second half of the heartbeat pair.
        val heartbeat: HeartbeatLiveContent = event.heartbeats.single().second!!
        assertEquals(listOf(301, 301, 3011, 1001, 1), listOf(heartbeat.playerContentId, heartbeat.liveEventId, heartbeat.liveDateTimeId, heartbeat.clientAccountId, heartbeat.retailerId))
        assertNull(heartbeat.liveGridId)

        // Built as a live HLS source; being clear, it gets no DRM session.
        assertNull(licenceURL(sourcesFor(parameters).createHLSMediaSource(live.streamURL, live.id, live.encrypted, liveStreaming = true) {}))
    }

    @Test
    fun screenLimitRefusesMediaAndLiveEvents() {
        // Bruno's plan allows one screen: a second title while the first is still beating is refused.
        local.signIn("bruno@example.com", "senha456")
        // The first title is played and one beat is sent for it, so the server counts a screen in
        // use before the second request.
        val first = Playing(Source.MEDIA, "101")
        first.played()
        EncriptaHeartbeater().beatForMedia(context, first.heartbeats.single().first!!, 0.0, 0)
        idleMainLooperUntil { local.server.beats(1002).isNotEmpty() }
        // Media and live event are refused alike, with the server's message, and neither publishes
        // parameters nor a heartbeat.
        for ((source, id) in listOf(Source.MEDIA to "102", Source.LIVE_EVENT to "301")) {
            val refused = Playing(source, id)
            idleMainLooperUntil { refused.errors.isNotEmpty() || refused.parameters.isNotEmpty() }
            assertEquals("Limite de telas atingido", refused.errors.single().message)
            assertTrue(refused.parameters.isEmpty() && refused.heartbeats.isEmpty())
        }
    }

    @Test
    fun anOfflineTitleWithoutADownloadIsAnErrorAndPlaysNothing() {
        local.signIn("ana@example.com", "senha123")
        val offline = Playing(Source.OFFLINE_MEDIA, "101")
        idleMainLooperUntil { offline.errors.isNotEmpty() }
        // The extra idle drains work still posted, so a late second error or stray parameters
        // would show up in the checks below.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("No download found", offline.errors.single().message)
        assertTrue(offline.parameters.isEmpty())
    }

    @Test
    fun nextMediaIsTheFollowingEpisode() {
        local.signIn("ana@example.com", "senha123")
        val episode = Playing(Source.MEDIA, "211")
        episode.played()
        // Episode 211 has a following episode, so fetchNextMedia enqueues 212; the movie 101 has
        // none, and the flag stays false.
        assertTrue(episode.viewModel.shouldLoadNextMedia)
        episode.viewModel.fetchNextMedia()
        idleMainLooperUntil { episode.viewModel.enqueuedMediaId != null }
        assertEquals(212, episode.viewModel.enqueuedMediaId)

        val movie = Playing(Source.MEDIA, "101")
        movie.played()
        assertFalse(movie.viewModel.shouldLoadNextMedia)
    }
}
