/*
 * Checks how EncriptaDeepLink.execute routes a type and an id to a CoreCoordinator.
 * RecordingCoordinator makes every method a no-op except the two string-keyed ones the routes use,
 * and each of those logs a tagged entry. The fallback lambda writes to the same list, so one log
 * shows which path ran. route returns that log together with the deep link, so a test can also
 * check its invalidated flag.
 */
package com.fennobex.encriptaCoordinators

import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EncriptaDeepLinkTest {
    private class RecordingCoordinator : CoreCoordinator {
        val calls = mutableListOf<String>()
        override fun showFragment(fragment: Fragment, enableTransitions: Boolean, resetBackStack: Boolean, addToBackStack: Boolean) {}
        override fun showMediaDetail(uniqueName: String, includeDisabled: Boolean) { calls += "detail:$uniqueName" }
        override fun showMediaDetail(mediaId: Int, includeDisabled: Boolean) {}
        override fun showVerticalList(sectionId: Int) {}
        override fun showHorizontalList(sectionLocationId: Int) {}
        override fun showVideoProblemsAlert() {}
        override fun showNoPlanAlert(minimumPlanTier: Int) {}
        override fun showPurchaseItem(mediaId: Int, transactionType: Int) {}
        override fun showNoUserAlert() {}
        override fun playMainMediaOf(uniqueName: String) { calls += "play:$uniqueName" }
        override fun playMainMediaOf(mediaId: Int) {}
        override fun playTrailerOf(mediaId: Int) {}
        override fun playOfflineMainMediaOf(mediaId: Int) {}
        override fun playStreamingLiveEventGrid(liveEventGridId: Int) {}
        override fun playStreamingLiveEvent(liveEventId: Int) {}
        override fun castMainMediaOf(mediaId: Int) {}
        override fun castStreamingLiveEvent(liveEventId: Int) {}
        override fun showWrongPlanAlert(minimumPlanTier: Int) {}
        override fun showRentRequiredAlert() {}
        override fun showCreditCardInput(delegate: Any?) {}
        override fun showGiftCodeInput(delegate: Any?) {}
    }

    private fun route(type: String, id: String?): Pair<List<String>, EncriptaDeepLink> {
        val coordinator = RecordingCoordinator()
        val deepLink = EncriptaDeepLink(type, id)
        // The fallback receives the deep link and is logged with its type.
        EncriptaDeepLink.execute(deepLink, coordinator) { coordinator.calls += "fallback:${it.type}" }
        return coordinator.calls to deepLink
    }

    @Test
    fun detailTypesShowTheDetailAndEpisodesPlay() {
        // Both detail types open the detail by unique name, and the episodes type plays the media
        // instead.
        assertEquals(listOf("detail:o-filme"), route("filme", "o-filme").first)
        assertEquals(listOf("detail:a-serie"), route("series", "a-serie").first)
        assertEquals(listOf("play:ep-1"), route("episodios", "ep-1").first)
    }

    @Test
    fun unknownTypesAndMissingIdsFallBackAndAreInvalidatedOnce() {
        // An unknown type goes to the fallback and marks the link as invalidated.
        val (calls, deepLink) = route("promo", "x")
        assertEquals(listOf("fallback:promo"), calls)
        assertTrue(deepLink.invalidated)
        // A known type with no id also goes to the fallback.
        assertEquals(listOf("fallback:filme"), route("filme", null).first)

        val coordinator = RecordingCoordinator()
        // Running an invalidated link again calls neither the coordinator nor the fallback, so a
        // link acts at most once.
        EncriptaDeepLink.execute(deepLink, coordinator) { coordinator.calls += "fallback" }
        assertEquals(emptyList<String>(), coordinator.calls)
    }
}
