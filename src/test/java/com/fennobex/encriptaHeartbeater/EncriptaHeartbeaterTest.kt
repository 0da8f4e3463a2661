package com.fennobex.encriptaHeartbeater

import android.os.Build
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater.HeartbeatLiveContent
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater.HeartbeatMedia
import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.idleMainLooperUntil
import testing.startManifestProviders
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The beats the heartbeater posts: where they go and what their JSON body carries. */
@RunWith(RobolectricTestRunner::class)
class EncriptaHeartbeaterTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val sent = LinkedBlockingQueue<Request>()
    private lateinit var client: Client
    private val heartbeater = EncriptaHeartbeater()

    @Before
    fun setUp() {
        startManifestProviders()
        client = FuelManager.instance.client
        // Fuel's transport, so that no beat leaves the machine: each request is kept and answered 200.
        FuelManager.instance.client = object : Client {
            override fun executeRequest(request: Request): Response {
                sent.add(request)
                return Response(request.url, 200, "OK")
            }
        }
    }

    @After
    fun tearDown() {
        FuelManager.instance.client = client
    }

    private fun nextBeat(): Pair<Request, JSONObject> {
        val request = checkNotNull(sent.poll(20, TimeUnit.SECONDS)) { "no beat sent" }
        return request to JSONObject(String(request.body.toByteArray()))
    }

    /** Lets the answer to the last media beat reach its callback on the main thread. */
    private fun answerArrives() = idleMainLooperUntil { heartbeater.shouldSendNextBeat }

    @Test
    fun mediaBeatOneAtATimeWithinASession() {
        heartbeater.beatForMedia(context, HeartbeatMedia(42, 7, "profile-1", 9, 2, 1), 12345.0, 800000)
        val (request, body) = nextBeat()
        assertEquals("POST", request.method.value)
        assertEquals("https://beats.example/api/beat", request.url.toString())
        assertEquals("application/json", request.header("Content-Type").single())
        assertEquals(7, body.getInt("userId"))
        assertEquals(42, body.getInt("mediaId"))
        assertEquals(12345.0, body.getDouble("position"), 0.0)
        assertEquals(800000, body.getInt("bitRate"))
        assertEquals("br.com.evvonex.android:2021090906", body.getString("playerName"))
        assertEquals("${Build.BRAND} (${Build.MODEL})", body.getString("deviceType"))
        assertEquals("Android", body.getString("deviceOS"))
        assertEquals(Build.VERSION.SDK_INT.toString(), body.getString("deviceOSVersion"))
        assertEquals("profile-1", body.getString("profileId"))
        assertEquals(9, body.getInt("orderItemId"))
        assertEquals(2, body.getInt("transactionType"))
        assertEquals(1, body.getInt("retailerId"))
        val session = body.getString("sessionClientId")

        // While a beat waits for its answer, the next one is dropped.
        heartbeater.beatForMedia(context, HeartbeatMedia(42, 7, null, null, null, 1), 20000.0, 0)
        assertNull(sent.poll(500, TimeUnit.MILLISECONDS))
        answerArrives()

        // Unknown position goes as 0, absent fields are left out, and the session carries on.
        heartbeater.beatForMedia(context, HeartbeatMedia(42, 7, null, null, null, 1), Double.NaN, 0)
        val (_, second) = nextBeat()
        assertEquals(0.0, second.getDouble("position"), 0.0)
        assertFalse(second.has("profileId") || second.has("orderItemId") || second.has("transactionType"))
        assertEquals(session, second.getString("sessionClientId"))
        answerArrives()

        // Detaching closes the session: the next beat opens another.
        heartbeater.dettach()
        heartbeater.beatForMedia(context, HeartbeatMedia(42, 7, null, null, null, 1), 0.0, 0)
        assertNotEquals(session, nextBeat().second.getString("sessionClientId"))
    }

    @Test
    fun liveBeatCarriesTheEventAndTheGridOnlyAsAPair() {
        heartbeater.beatForLiveContent(context, HeartbeatLiveContent(5, 50, 500, 3, 30, 7, "profile-1", 1), 1000.0, 64000)
        val (request, body) = nextBeat()
        assertEquals("https://beats.example/api/beatLive", request.url.toString())
        assertEquals(7, body.getInt("userId"))
        assertEquals(50, body.getInt("liveEventId"))
        assertEquals(500, body.getInt("liveDateTimeId"))
        assertEquals(1000.0, body.getDouble("position"), 0.0)
        assertEquals(64000, body.getInt("bitRate"))
        assertEquals("profile-1", body.getString("profileId"))
        assertEquals(3, body.getInt("LiveGridId"))
        assertEquals(30, body.getInt("LiveGridProgramId"))
        assertEquals(1, body.getInt("retailerId"))
        assertFalse(body.has("mediaId"))

        heartbeater.beatForLiveContent(context, HeartbeatLiveContent(5, 50, 500, 3, null, 7, null, 1), 0.0, 0)
        val (_, withoutGrid) = nextBeat()
        assertFalse(withoutGrid.has("LiveGridId") || withoutGrid.has("LiveGridProgramId") || withoutGrid.has("profileId"))
    }
}
