package com.fennobex.giftCode

import com.fennobex.ottvs.OTTVS
import localserver.LocalOTTVSServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.blockingSubscribeError
import testing.startManifestProviders

@RunWith(RobolectricTestRunner::class)
class GiftCodeWorkerTest {
    private val server = LocalOTTVSServer()

    @Before
    fun setUp() {
        startManifestProviders()
        System.setProperty("ottvs.baseURL", server.start())
        OTTVS.routeOverrides.clear()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("ottvs.baseURL")
    }

    @Test
    fun knownCodeGivesItsDetailsAndAnUnknownOneTheServerMessage() {
        val details = GiftCodeWorker().fetchGiftCodeDetails(1001, "presente10").blockingFirst()
        assertEquals("Vale-presente de R$ 10,00" to "PRESENTE10", details.displayName to details.funcode)

        assertEquals("Código inválido.", GiftCodeWorker().fetchGiftCodeDetails(1001, "NAOEXISTE").blockingSubscribeError()?.message)
    }
}
