/*
 * Fetches the catalogue through the remote workers from the local server's fixed data, and checks
 * ids, section types and paging. Most calls return an Rx stream read with blockingFirst, so the
 * tests run in order. The child medias call takes a callback instead, which testing.await bridges.
 * Section location 9110 holds sections 9101 to 9107, and the other ids come from the same data.
 */
package com.fennobex.encriptaWorkers

import com.fennobex.encriptaWorkers.channel.ChannelWorker
import com.fennobex.encriptaWorkers.live.LiveRemoteWorker
import com.fennobex.encriptaWorkers.media.MediaRemoteWorker
import com.fennobex.encriptaWorkers.section.SectionRemoteWorker
import com.fennobex.ottvs.call.listBanner.ListBannerCall
import com.fennobex.ottvs.extension.PlanImageManager
import com.fennobex.ottvs.models.Section
import com.fennobex.ottvs.service.RemoteService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule

/** What the home screen and the lists read, fetched through the workers from the local server. */
@RunWith(RobolectricTestRunner::class)
class CatalogueWorkersTest {
    @get:Rule
    val local = LocalServerRule()

    private val media = MediaRemoteWorker()

    @Test
    fun homeSectionsOfEveryKind() {
        val sections = SectionRemoteWorker().fetch(9110).blockingFirst()
        assertEquals(listOf(9101, 9102, 9103, 9104, 9105, 9106, 9107), sections.map { it.id })
        // Only the first five sections' types are checked, and the third section has the landscape
        // style.
        assertEquals(
            listOf(Section.SectionType.BANNER, Section.SectionType.LIBRARY, Section.SectionType.LIBRARY, Section.SectionType.CHANNEL, Section.SectionType.LIVE),
            sections.take(5).map { it.type }
        )
        assertEquals(Section.SectionStyle.LANDSCAPE, sections[2].style)
    }

    @Test
    fun bannersChannelsLiveEventsAndGrids() {
        val banners = RemoteService().execute(ListBannerCall(9101)).blockingFirst().listBannerResult.banners
        assertEquals(3, banners.size)
        assertEquals(listOf(401, 402), ChannelWorker().fetchChannels(9104).blockingFirst().map { it.id })
        val live = LiveRemoteWorker()
        assertEquals(listOf(301, 302), live.fetchLiveEvents(9105).blockingFirst().map { it.id })
        assertEquals(301, live.fetchLiveEvent(301).blockingFirst().id)
        // The live grids fetched for channel section 9104 come back with the same ids as that
        // section's channels.
        assertEquals(listOf(401, 402), live.fetchLiveEventGrids(9104, null).blockingFirst().map { it.id })
    }

    @Test
    fun sectionMediasArePaged() {
        // Page 0 with size 4 gives the first four medias. The second value, 2, matches six medias
        // split into pages of four.
        val first = media.fetchMediasOfSection(9102, 0, 4).blockingFirst()
        assertEquals(listOf(101, 102, 103, 104), first.first.map { it.id })
        assertEquals(2, first.second)
        // Page index 1 holds the two remaining medias.
        assertEquals(listOf(105, 106), media.fetchMediasOfSection(9102, 1, 4).blockingFirst().first.map { it.id })
    }

    @Test
    fun searchDetailChildrenRelatedAndPlayable() {
        assertEquals(listOf(101), media.fetchMediasWithQuery("farol").blockingFirst().first.map { it.id })
        // A query with no match gives an empty list, not an error.
        assertEquals(emptyList<Int>(), media.fetchMediasWithQuery("nada disso").blockingFirst().first)

        val detail = media.fetchMediaDetail(102, null, false, null, null, null).blockingFirst()
        assertEquals("Corrida Noturna", detail.fullTitle)

        // await blocks until the callback calls done, then returns the season ids.
        val seasons = testing.await<List<Int>?> { done ->
            media.fetchChildMediasDetail(200, false, 0, 25, null, null, null) { children, _, _ -> done(children?.map { it.id }) }
        }
        assertEquals(listOf(210, 220), seasons)

        val related = media.fetchMediasRelatedTo(102).blockingFirst().first.map { it.id }
        // The related list is not empty and never contains the media it was asked about.
        assertTrue(related.isNotEmpty() && 102 !in related)

        val playable = media.fetchPlayableMedia(102, null, 1001, null, "device").blockingFirst()
        // The streaming URL points at the same base URL as the server the tests use.
        assertTrue(playable.smooth!!.urlDashStreaming!!.startsWith(System.getProperty("ottvs.baseURL")!!))
        assertEquals(212, media.fetchNextMediaId(211, 1001).blockingFirst())
        // The last episode has no next one.
        assertEquals(emptyList<Int?>(), media.fetchNextMediaId(222, 1001).toList().blockingGet())
    }

    @Test
    fun planBadgesArriveAtStart() {
        // fetchPlanImages returns before the badges are set, so the loop below polls for them.
        PlanImageManager.fetchPlanImages()
        val deadline = System.currentTimeMillis() + 10_000
        // Checks every 20 ms for up to ten seconds. If the badge for tier 2 never arrives, the
        // assert fails on null.
        while (PlanImageManager.badgeUrlForPlanTier(2) == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(PlanImageManager.badgeUrlForPlanTier(2)!!.endsWith(".png"))
    }
}
