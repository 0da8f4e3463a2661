/*
 * Checks GiftCodeWorker against the local server. A known code typed in lower case gives its
 * display name and its code in upper case. An unknown code makes the stream fail, with the
 * server's message as the error.
 */
package com.fennobex.giftCode

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.blockingSubscribeError

@RunWith(RobolectricTestRunner::class)
class GiftCodeWorkerTest {
    @get:Rule
    val local = LocalServerRule()

    @Test
    fun knownCodeGivesItsDetailsAndAnUnknownOneTheServerMessage() {
        val details = GiftCodeWorker().fetchGiftCodeDetails(1001, "presente10").blockingFirst()
        assertEquals("Vale-presente de R$ 10,00" to "PRESENTE10", details.displayName to details.funcode)

        assertEquals("Código inválido.", GiftCodeWorker().fetchGiftCodeDetails(1001, "NAOEXISTE").blockingSubscribeError()?.message)
    }
}
