/*
 * Exercises per-user server calls through RemoteService and the workers against the local server's
 * users 1001, 1002 and 1003. The assertions rely on those users' starting lists, history, plans
 * and saved card. Some tests change that state step by step, such as the wish and favourite
 * toggles or approving payments, so each step in a test depends on the earlier ones. Every call is
 * read with blockingFirst, so the steps run in sequence.
 */
package com.fennobex.encriptaWorkers

import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.encriptaHeartbeater.EncriptaHeartbeater
import com.fennobex.encriptaWorkers.concurrency.ConcurrencyWorker
import com.fennobex.encriptaWorkers.entitle.EntitleWorker
import com.fennobex.encriptaWorkers.media.MediaRemoteWorker
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.getFunCodeDetails.GetFuncodeDetailsCall
import com.fennobex.ottvs.call.getHistory.GetHistoryCall
import com.fennobex.ottvs.call.isCardSaved.IsCardSavedCall
import com.fennobex.ottvs.call.purchaseItem.PurchaseItemCall
import com.fennobex.ottvs.call.setBest.SetBestCall
import com.fennobex.ottvs.call.setRating.SetRatingCall
import com.fennobex.ottvs.call.setWish.SetWishCall
import com.fennobex.ottvs.service.RemoteService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.LocalServerRule
import testing.idleMainLooperUntil

/** The per-user jobs: lists, rating, history, entitlement, concurrency, gift code, card and purchase. */
@RunWith(RobolectricTestRunner::class)
class UserWorkersTest {
    @get:Rule
    val local = LocalServerRule()

    private val service = RemoteService()
    private val media = MediaRemoteWorker()

    /**
     * Encrypts the user id as text and hex-encodes the resulting bytes, which is the form
     * IsCardSavedCall is given here.
     */
    private fun encrypted(userId: Int) = EncriptaCrypto().let { it.byteArrayToHex(it.encrypt(userId.toString()))!! }

    @Test
    fun watchLaterAndFavoritesFollowTheToggles() {
        assertEquals(listOf(200), media.fetchWatchLaterMedias(1001, null).blockingFirst().first.map { it.id })
        // Adding 102 and removing 200 turns the list from [200] into [102].
        service.execute(SetWishCall(1001, null, 102, true)).blockingFirst()
        service.execute(SetWishCall(1001, null, 200, false)).blockingFirst()
        assertEquals(listOf(102), media.fetchWatchLaterMedias(1001, null).blockingFirst().first.map { it.id })

        service.execute(SetBestCall(1001, null, 103, true)).blockingFirst()
        // The favourites are compared as a set, so their order does not matter.
        assertEquals(setOf(101, 103), media.fetchFavoriteMedias(1001, null).blockingFirst().first.map { it.id }.toSet())
        // The detail fetched for user 1001 shows the new favourite.
        assertEquals(true, media.fetchMediaDetail(103, null, false, 1001, null, null).blockingFirst().isFavorite)
    }

    @Test
    fun ratingIsStored() {
        // A result of 0 marks the rating as accepted.
        assertEquals(0, service.execute(SetRatingCall(1001, 102, 8.0)).blockingFirst().setRatingResult.result)
    }

    @Test
    fun historyListsWatchedTitlesAndMyVideosTheOrders() {
        // Recents lists what user 1001 watched, while My Videos for user 1003 lists the titles of
        // that user's orders.
        val recents = service.execute(GetHistoryCall(1001, GetHistoryCall.RequestType.RECENTS, "device")).blockingFirst()
        assertEquals(setOf(102, 212), recents.getHistoryResult!!.history!!.map { it.media!!.id }.toSet())
        val mine = service.execute(GetHistoryCall(1003, GetHistoryCall.RequestType.MY_VIDEOS, "device")).blockingFirst()
        assertEquals(setOf(104, 106), mine.getHistoryResult!!.history!!.map { it.media!!.id }.toSet())
    }

    @Test
    fun entitlementFollowsThePlanAndConcurrencyTheScreens() {
        // A first value of 0 means the user's plan allows the media, and any other value means it
        // does not.
        assertEquals(0, EntitleWorker().entitle(1001, 102).blockingFirst().first)
        assertNotEquals(0, EntitleWorker().entitle(1001, 103).blockingFirst().first)
        assertEquals(0, EntitleWorker().entitle(1003, 104).blockingFirst().first)

        val concurrency = ConcurrencyWorker()
        // False means that watching 102 raises no conflict while nothing else is playing.
        assertEquals(false, concurrency.checkConcurrency(1002, 102, null).blockingFirst())
        // Once 102 beats (it plays), a second title is one screen too many.
        EncriptaHeartbeater().beatForMedia(RuntimeEnvironment.getApplication(), EncriptaHeartbeater.HeartbeatMedia(102, 1002, null, null, 3, 1), 0.0, 0)
        idleMainLooperUntil { local.server.beats(1002).isNotEmpty() }
        // True means that a second title for user 1002 goes over the screen limit.
        assertEquals(true, concurrency.checkConcurrency(1002, 103, null).blockingFirst())
    }

    @Test
    fun giftCodeLookup() {
        // The code is typed in lower case but comes back in upper case.
        val known = service.execute(GetFuncodeDetailsCall(1001, "presente10")).blockingFirst().getFuncodeDetailsResult!!
        assertEquals("PRESENTE10", known.funcodeDetails!!.funcode)
        val unknown = service.execute(GetFuncodeDetailsCall(1001, "XYZ")).blockingFirst().getFuncodeDetailsResult!!
        assertNull(unknown.funcodeDetails)
    }

    @Test
    fun purchaseIsUnpaidUntilBillingApprovesThenTheCardStaysOnFile() {
        // User 1001 starts with no saved card, so the masked number is null.
        assertNull(service.execute(IsCardSavedCall(encrypted(1001))).blockingFirst().isCardSavedResult!!.cardNumberMasked)

        val card = PurchaseItemCall(1001, 104, 1, "123", "4111111111111111", "ANA SILVA", 12, 2030)
        val unpaid = service.execute(card).blockingFirst().purchaseItemResult
        // By default the server's billing refuses payment and answers with this message.
        assertEquals("Pagamento não aprovado.", unpaid.message)

        // Turns on approval, so the same purchase now goes through.
        local.server.paymentsApproved = true
        val paid = service.execute(PurchaseItemCall(1001, 104, 1, "123", "4111111111111111", "ANA SILVA", 12, 2030)).blockingFirst().purchaseItemResult
        assertEquals(0, paid.result)
        assertTrue(paid.orderId != null)
        // After a paid purchase the card stays on file, masked down to its last four digits.
        assertEquals("**** **** **** 1111", service.execute(IsCardSavedCall(encrypted(1001))).blockingFirst().isCardSavedResult!!.cardNumberMasked)
        // The purchase makes media 104 available to user 1001.
        assertEquals(0, EntitleWorker().entitle(1001, 104).blockingFirst().first)
    }
}
