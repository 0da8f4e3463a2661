/*
 * Checks the JSON bodies that EncriptaHeartbeater posts for media and live content, read back from
 * the local server by user id. A media beat is sent only after the answer to the previous one has
 * been handled, which shouldSendNextBeat shows, so each test waits with answerArrives before the
 * next beat. A session id is kept across beats until dettach, and optional fields that are null
 * are left out of the body.
 */
package com.fennobex.encriptaHeartbeater

import android.os.Build
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater.HeartbeatLiveContent
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater.HeartbeatMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.LocalServerRule
import testing.idleMainLooperUntil

/** The beats the heartbeater posts to the heartbeat host (the local server's stand-in): what their JSON body carries. */
@RunWith(RobolectricTestRunner::class)
class EncriptaHeartbeaterTest {
    @get:Rule
    val local = LocalServerRule()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test class instance for each test method, so every test starts with a
     * fresh heartbeater and no open session.
     */
    private val heartbeater = EncriptaHeartbeater()

    /** Lets the answer to the last media beat reach its callback on the main thread. */
    private fun answerArrives() = idleMainLooperUntil { heartbeater.shouldSendNextBeat }

    @Test
    fun mediaBeatOneAtATimeWithinASession() {
        // The body assertions show the argument order: media 101, user 1001, profile, order item
        // 9, transaction type 2 and retailer 1. Then come position 12345.0 and bit rate 800000.
        heartbeater.beatForMedia(context, HeartbeatMedia(101, 1001, "profile-1", 9, 2, 1), 12345.0, 800000)
        // While a beat waits for its answer, the next one is dropped.
        heartbeater.beatForMedia(context, HeartbeatMedia(101, 1001, null, null, null, 1), 20000.0, 0)
        answerArrives()
        // single() confirms that the second beat, sent while the first was unanswered, never
        // reached the server.
        val body = local.server.beats(1001).single()
        assertEquals(1001, body.get("userId").asInt)
        assertEquals(101, body.get("mediaId").asInt)
        assertEquals(12345.0, body.get("position").asDouble, 0.0)
        assertEquals(800000, body.get("bitRate").asInt)
        assertEquals("br.com.evvonex.android:2021090906", body.get("playerName").asString)
        assertEquals("${Build.BRAND} (${Build.MODEL})", body.get("deviceType").asString)
        assertEquals("Android", body.get("deviceOS").asString)
        assertEquals(Build.VERSION.SDK_INT.toString(), body.get("deviceOSVersion").asString)
        assertEquals("profile-1", body.get("profileId").asString)
        assertEquals(9, body.get("orderItemId").asInt)
        assertEquals(2, body.get("transactionType").asInt)
        assertEquals(1, body.get("retailerId").asInt)
        // The session id is kept so the later beats can be compared with it.
        val session = body.get("sessionClientId").asString

        // Unknown position goes as 0, absent fields are left out, and the session carries on.
        heartbeater.beatForMedia(context, HeartbeatMedia(101, 1001, null, null, null, 1), Double.NaN, 0)
        answerArrives()
        val second = local.server.beats(1001).last()
        assertEquals(0.0, second.get("position").asDouble, 0.0)
        assertFalse(second.has("profileId") || second.has("orderItemId") || second.has("transactionType"))
        assertEquals(session, second.get("sessionClientId").asString)

        // Detaching closes the session: the next beat opens another.
        heartbeater.dettach()
        heartbeater.beatForMedia(context, HeartbeatMedia(101, 1001, null, null, null, 1), 0.0, 0)
        answerArrives()
        // Three beats in all: the beat that was dropped is not counted.
        assertEquals(3, local.server.beats(1001).size)
        assertNotEquals(session, local.server.beats(1001).last().get("sessionClientId").asString)
    }

    @Test
    fun liveBeatCarriesTheEventAndTheGridOnlyAsAPair() {
        // The body shows 50 as liveEventId, 500 as liveDateTimeId, 3 and 30 as the grid id and
        // program id, 7 as the user whose beats are read, and 1 as retailerId.
        heartbeater.beatForLiveContent(context, HeartbeatLiveContent(5, 50, 500, 3, 30, 7, "profile-1", 1), 1000.0, 64000)
        // This waits on the server record, because the body is checked before the answer reaches
        // the callback.
        idleMainLooperUntil { local.server.beats(7).isNotEmpty() }
        val body = local.server.beats(7).single()
        assertEquals(50, body.get("liveEventId").asInt)
        assertEquals(500, body.get("liveDateTimeId").asInt)
        assertEquals(1000.0, body.get("position").asDouble, 0.0)
        assertEquals(64000, body.get("bitRate").asInt)
        assertEquals("profile-1", body.get("profileId").asString)
        assertEquals(3, body.get("LiveGridId").asInt)
        assertEquals(30, body.get("LiveGridProgramId").asInt)
        assertEquals(1, body.get("retailerId").asInt)
        assertFalse(body.has("mediaId"))

        // The live beat's answer must also arrive before the next beat is accepted.
        answerArrives()
        // With the program id null, grid id 3 is left out as well, so the grid is only sent as a
        // pair.
        heartbeater.beatForLiveContent(context, HeartbeatLiveContent(5, 50, 500, 3, null, 7, null, 1), 0.0, 0)
        idleMainLooperUntil { local.server.beats(7).size == 2 }
        val withoutGrid = local.server.beats(7).last()
        assertFalse(withoutGrid.has("LiveGridId") || withoutGrid.has("LiveGridProgramId") || withoutGrid.has("profileId"))
    }
}
