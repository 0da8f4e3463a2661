/*
 * Checks the transport every call shares, against a MockWebServer: a call is posted as JSON to a
 * URL built from the ottvs.baseURL system property, unless OTTVS.routeOverrides maps its route to
 * another whole URL. Each test queues a canned answer and runs a call through the callback client
 * (execute with a completion) or through RemoteService's stream. It then checks either the request
 * the server recorded or the error the result carries. setUp must point the base URL at the server
 * and clear the overrides before any call, because both are global.
 */
package com.fennobex.ottvs.call

import com.fennobex.misc.Constants
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.findChannel.FindChannelCall
import com.fennobex.ottvs.call.setWish.SetWishCall
import com.fennobex.ottvs.exceptions.OTTVSFailedToSerializeDataException
import com.fennobex.ottvs.exceptions.OTTVSHTTPStatusCodeException
import com.fennobex.ottvs.exceptions.OTTVSNoInternetConnectionException
import com.fennobex.ottvs.models.query.Entity
import com.fennobex.ottvs.models.query.Group
import com.fennobex.ottvs.models.query.Query
import com.fennobex.ottvs.service.RemoteService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.await
import testing.blockingSubscribeError
import testing.startManifestProviders

/** The rules every call rests on: the request body and what each kind of bad answer becomes. */
@RunWith(RobolectricTestRunner::class)
class CallTransportTest {
    /**
     * A fresh server per test, since JUnit builds a new instance for each test method, so every
     * test starts with an empty response queue.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        startManifestProviders()
        server.start()
        // The "/api" path becomes the prefix of every route, which is why SetWish arrives as
        // "/api/SetWish".
        System.setProperty("ottvs.baseURL", server.url("/api").toString())
        // routeOverrides lives on OTTVS and outlives a test, so an override set by one test would
        // otherwise redirect the calls of the next.
        OTTVS.routeOverrides.clear()
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Cleared so the URL of a server that is now shut down does not reach later test classes.
        System.clearProperty("ottvs.baseURL")
    }

    @Test
    fun bodyIsSortedJsonWithTicketAndParametersPostedToTheEndpoint() {
        server.enqueue(MockResponse().setBody("""{"SetWishResult":{"Result":0}}"""))
        // await hands the call a completion and yields the value it was completed with, which
        // turns the callback API into a plain return.
        val result = await<OTTVS.Result<SetWishCall.SetWishResponse>> { done -> SetWishCall(7, null, 42, true).execute(done) }

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/api/SetWish", request.path)
        // Keys come out in alphabetical order (AuthenticationTicket, MediaId, State, UserId)
        // rather than constructor order, and the null second argument adds no key at all.
        assertEquals("""{"AuthenticationTicket":"EVVONEX-TICKET","MediaId":42,"State":true,"UserId":7}""", request.body.readUtf8())
        assertEquals(0, result.response!!.setWishResult.result)
    }

    @Test
    fun routeOverrideReplacesTheWholeUrl() {
        server.enqueue(MockResponse().setBody("""{"SetWishResult":{"Result":0}}"""))
        // The key is the route with its leading slash, and the value replaces base URL and route
        // together, so the request lands on /elsewhere/wish and not on /api/SetWish.
        OTTVS.routeOverrides["/SetWish"] = server.url("/elsewhere/wish").toString()
        await<OTTVS.Result<SetWishCall.SetWishResponse>> { done -> SetWishCall(7, null, 42, true).execute(done) }
        assertEquals("/elsewhere/wish", server.takeRequest().path)
    }

    @Test
    fun statusOutside2xxFailsInBothClients() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("{}"))
        val result = await<OTTVS.Result<SetWishCall.SetWishResponse>> { done -> SetWishCall(7, null, 42, true).execute(done) }
        assertTrue(result.error is OTTVSHTTPStatusCodeException)
        // The exception's message carries the numeric status.
        assertEquals("HTTP Status Code: 500", result.error!!.message)

        server.enqueue(MockResponse().setResponseCode(404))
        val reported = mutableListOf<Throwable?>()
        // errorHandler is global; the stream client reports to it the very error it emits, so the
        // list ends up holding exactly that one instance.
        OTTVS.errorHandler = { reported += it }
        // blockingSubscribeError subscribes, waits, and returns the error the stream ended with.
        val error = RemoteService().execute(FindChannelCall(1)).blockingSubscribeError()
        assertTrue(error is OTTVSHTTPStatusCodeException)
        assertEquals(listOf(error), reported)
    }

    @Test
    fun emptyOrUnparsableBodies() {
        // An empty body is not treated as a failure: the result carries neither a response nor an
        // error.
        server.enqueue(MockResponse().setBody(""))
        val empty = await<OTTVS.Result<SetWishCall.SetWishResponse>> { done -> SetWishCall(7, null, 42, true).execute(done) }
        assertNull(empty.response)
        assertNull(empty.error)

        // A body that is not JSON turns into OTTVSFailedToSerializeDataException in the result
        // rather than a thrown exception.
        server.enqueue(MockResponse().setBody("<html>not json"))
        val broken = await<OTTVS.Result<SetWishCall.SetWishResponse>> { done -> SetWishCall(7, null, 42, true).execute(done) }
        assertTrue(broken.error is OTTVSFailedToSerializeDataException)

        // Truncated JSON fails in the same way in the stream client.
        server.enqueue(MockResponse().setBody("[1, 2"))
        assertTrue(RemoteService().execute(FindChannelCall(1)).blockingSubscribeError() is OTTVSFailedToSerializeDataException)
    }

    @Test
    fun noConnectionIsReportedAsSuch() {
        // The .invalid top-level domain is reserved and never resolves, so the request fails
        // before reaching any server, and that failure is reported as no connection.
        System.setProperty("ottvs.baseURL", "http://ottvs.invalid")
        val result = await<OTTVS.Result<SetWishCall.SetWishResponse>> { done -> SetWishCall(7, null, 42, true).execute(done) }
        assertTrue(result.error is OTTVSNoInternetConnectionException)

        // signIn reports the same failure through the third argument of its callback, with the
        // shared constant as message, and leaves loginResult unset.
        val signInError = await<Throwable?> { done -> OTTVS.signIn("a@b.c", "x") { _, _, error -> done(error) } }
        assertEquals(Constants.NO_INTERNET_CONNECTION, signInError!!.localizedMessage)
        assertNull(OTTVS.loginResult)
    }

    @Test
    fun aQueryWithAnEmptyPropertyArrayBuilds() {
        val query = Query().apply {
            // An empty property array still yields an entry, whose properties value is an empty
            // string rather than a missing group.
            addMediaGroups(hashMapOf(Group.PRICE to arrayOf<String>()))
            addEntities(hashMapOf(Entity.GENRES to arrayOf<String>()))
        }.build()
        assertEquals(listOf(mapOf("GroupName" to "Price", "GroupProperties" to "")), query["MediaGroups"])
        assertEquals(listOf(mapOf("EntityName" to "Genres", "EntityProperties" to "")), query["Entities"])
    }
}
