/*
 * Robolectric tests of the media detail screen against the local server that LocalServerRule
 * provides. The detail helper loads a media's view model on its own, so its mapped fields can be
 * checked. The open helper puts a Detail fragment into the Coordinator activity and waits until
 * the header row is bound. Taps and direct play calls then show up as strings in
 * Coordinator.calls. The rows helper renders the whole RecyclerView as text, so a test can compare
 * the screen with one list.
 */
package com.fennobex.mediaDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel
import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel.MediaDetailType
import com.fennobex.mediaDetail.childRecyclerViewItemView.ChildMediaRecyclerViewItemViewHolder
import com.fennobex.mediaDetail.childRecyclerViewItemView.SeasonSelectorRecyclerViewItemViewHolder
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewHolder
import com.fennobex.ottvs.OTTVS
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.awaitOnMain
import testing.tryIdleMainLooperUntil

@RunWith(RobolectricTestRunner::class)
class MediaDetailFragmentTest {
    /**
     * Each test uses the rule's signIn, which switches the signed-in user. Tests that never sign
     * in run as a guest.
     */
    @get:Rule
    val local = LocalServerRule()

    /** The app's activity as far as the detail screen sees it: the coordinator calls it receives. */
    class Coordinator : FragmentActivity(), CoreCoordinator {
        // Only the coordinator calls that the tests assert are recorded, each as the call name
        // followed by its arguments. The other overrides do nothing. A new test instance builds a
        // new activity, so the list starts empty in each test.
        val calls = mutableListOf<String>()
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so that the app's row layouts are inflated
            // with the app theme.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            // The container id is the target of the replace transaction in open.
            setContentView(FrameLayout(this).apply { id = R.id.container })
        }
        override fun showFragment(fragment: Fragment, enableTransitions: Boolean, resetBackStack: Boolean, addToBackStack: Boolean) {}
        override fun showMediaDetail(uniqueName: String, includeDisabled: Boolean) {}
        override fun showMediaDetail(mediaId: Int, includeDisabled: Boolean) { calls += "detail $mediaId" }
        override fun showVerticalList(sectionId: Int) {}
        override fun showHorizontalList(sectionLocationId: Int) {}
        override fun showVideoProblemsAlert() {}
        override fun showNoPlanAlert(minimumPlanTier: Int) { calls += "noPlan $minimumPlanTier" }
        override fun showPurchaseItem(mediaId: Int, transactionType: Int) { calls += "purchase $mediaId $transactionType" }
        override fun showNoUserAlert() { calls += "noUser" }
        override fun playMainMediaOf(uniqueName: String) {}
        override fun playMainMediaOf(mediaId: Int) { calls += "play $mediaId" }
        override fun playTrailerOf(mediaId: Int) { calls += "trailer $mediaId" }
        override fun playOfflineMainMediaOf(mediaId: Int) {}
        override fun playStreamingLiveEventGrid(liveEventGridId: Int) {}
        override fun playStreamingLiveEvent(liveEventId: Int) {}
        override fun castMainMediaOf(mediaId: Int) {}
        override fun castStreamingLiveEvent(liveEventId: Int) {}
        override fun showWrongPlanAlert(minimumPlanTier: Int) { calls += "wrongPlan $minimumPlanTier" }
        override fun showRentRequiredAlert() { calls += "rentRequired" }
        override fun showCreditCardInput(delegate: Any?) {}
        override fun showGiftCodeInput(delegate: Any?) {}
    }

    /** The detail screen with the app's row layouts, binding the views these tests read. */
    class Detail : MediaDetailFragment() {
        /**
         * Builds the views in code instead of inflating the fragment's own layout. The adapter
         * gets a ViewHolderProvider that inflates the app's row layouts and fills in the view
         * fields the tests read.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            fun inflate(parent: ViewGroup, layout: Int) = LayoutInflater.from(parent.context).inflate(layout, parent, false) as ConstraintLayout
            // The -1 width is MATCH_PARENT. The 50,000-pixel height lets every row fit on screen,
            // so RecyclerView creates a holder for every adapter position and
            // findViewHolderForAdapterPosition returns none of them as null.
            recyclerView = RecyclerView(requireContext()).apply { layoutParams = ViewGroup.LayoutParams(-1, 50_000) }
            mediaDetailAdapter = MediaDetailAdapter(null, null, this, object : MediaDetailAdapter.ViewHolderProvider {
                override fun headerViewHolder(parent: ViewGroup, delegate: com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewDelegate) =
                    object : MediaDetailHeaderRecyclerViewItemViewHolder(inflate(parent, R.layout.item_media_detail_header), parent.context, delegate) {
                        override fun setupView(view: ViewGroup) {
                            titleTxt = view.findViewById(R.id.titleTxt)
                            trailerImageView = view.findViewById(R.id.trailerImageView)
                            rentButton = view.findViewById(R.id.rentButton)
                            purchaseButton = view.findViewById(R.id.purchaseButton)
                            subscribeButton = view.findViewById(R.id.subscribeButton)
                            // The fields are assigned before super.setupView runs, so the base
                            // setup works on views that are already bound.
                            super.setupView(view)
                        }
                    }
                override fun seasonSelectorViewHolder(parent: ViewGroup, delegate: com.fennobex.mediaDetail.childRecyclerViewItemView.SeasonSelectorRecyclerViewItemViewDelegate) =
                    object : SeasonSelectorRecyclerViewItemViewHolder(inflate(parent, R.layout.item_media_detail_season_selector), parent.context, delegate) {
                        override fun setupView(view: ViewGroup) { tabLayout = view.findViewById(R.id.tabLayout) }
                    }
                override fun childViewHolder(parent: ViewGroup, delegate: com.fennobex.mediaDetail.childRecyclerViewItemView.ChildMediaRecyclerViewItemViewDelegate) =
                    object : ChildMediaRecyclerViewItemViewHolder(inflate(parent, R.layout.item_media_detail_child), parent.context, delegate) {
                        override fun setupView(view: ViewGroup) {
                            titleTxt = view.findViewById(R.id.titleTxt)
                            thumbImageView = view.findViewById(R.id.thumbImageView)
                            downloadButton = view.findViewById(R.id.downloadButton)
                            // The placeholder image id is set before super.setupView, like the
                            // view fields.
                            placeholderImageId = R.drawable.placeholder_horizontal
                            super.setupView(view)
                        }
                    }
                // A related row is a bare TextView, because rows only checks its holder type.
                override fun relatedViewHolder(parent: ViewGroup, delegate: com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate) =
                    MediaListRecyclerViewItemViewHolder(TextView(parent.context), parent.context, delegate)
            })
            // recyclerView was assigned a few lines above, so the non-null assertion always holds.
            return recyclerView!!
        }
    }

    /**
     * Uses a fresh view model with no fragment attached. The first non-null value its LiveData
     * emits completes awaitOnMain, and that value is returned. The id is passed to
     * fetchMediaDetail as a string.
     */
    private fun detail(id: Int): MediaDetailViewModel = awaitOnMain { done ->
        MediaDetailFragmentViewModel().apply {
            mediaDetailViewModel.observeForever { it?.let(done) }
            fetchMediaDetail(id.toString(), false, "a1b2c3d4e5f60718")
        }
    }

    /**
     * Lazy, so the activity is built on first use. Tests that only call detail never start it, and
     * tests that sign in first do so before it exists.
     */
    private val activity by lazy { Robolectric.buildActivity(Coordinator::class.java).setup().get() }

    /** Shows the detail of id and returns it once its header is bound. */
    private fun open(id: Int): Detail {
        // The media id travels as a string under "uniqueNameOrId", the same key a unique name
        // would use.
        val fragment = Detail().apply { arguments = Bundle().apply { putString("uniqueNameOrId", "$id"); putBoolean("includeDisabled", false) } }
        // commitNow creates the fragment's view right away, so its RecyclerView exists before the
        // wait below starts.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
        // Each call makes a new fragment. Waiting for the header's view model to carry this id
        // means the fetch has finished and row 0 is bound with its data.
        tryIdleMainLooperUntil { header(fragment)?.mediaDetailViewModel?.id == id }
        return fragment
    }

    /**
     * Uses as? so a missing or not-yet-bound row 0 gives null, and the wait in open keeps polling
     * instead of failing.
     */
    private fun header(fragment: Detail) =
        fragment.recyclerView!!.findViewHolderForAdapterPosition(0) as? MediaDetailHeaderRecyclerViewItemViewHolder

    /** The screen's rows as text: header title, season tabs (selected one starred), episode titles, related row. */
    private fun rows(fragment: Detail) = (0 until fragment.mediaDetailAdapter!!.itemCount).map { position ->
        when (val row = fragment.recyclerView!!.findViewHolderForAdapterPosition(position)) {
            is MediaDetailHeaderRecyclerViewItemViewHolder -> "header " + row.titleTxt!!.text
            is SeasonSelectorRecyclerViewItemViewHolder -> "seasons " + (0 until row.tabLayout!!.tabCount).joinToString {
                // A selected tab gets a star, so the first season selected reads "Temporada 1*". A
                // tab with empty text gives an empty entry after the comma.
                row.tabLayout!!.getTabAt(it)!!.run { "$text" + if (isSelected) "*" else "" }
            }
            is ChildMediaRecyclerViewItemViewHolder -> "episode " + row.titleTxt!!.text
            is MediaListRecyclerViewItemViewHolder -> "related"
            else -> row.toString()
        }
    }

    /**
     * Checks the fields of MediaDetailViewModel built from the server's answers. No screen is
     * involved.
     */
    @Test
    fun mediaMapsToPricesPlanTierAgeRatingListsSeasonsAndOwnership() {
        local.signIn("ana@example.com", "senha123")
        val rentable = detail(104)
        // Media 104 is paid: rent 9.9, purchase 29.9, rentable and not owned, not free, no plan
        // tier and age rating 16.
        assertEquals(listOf(9.9, 29.9, true, false, false, null, 16),
            listOf(rentable.rentPrice, rentable.purchasePrice, rentable.canRentOrPurchase, rentable.isRentedOrPurchased, rentable.isFree, rentable.planTier, rentable.ageRestriction))
        val discounted = detail(106)
        // The discount lists map each offer to its price and subPlanId. Media 106 has one rental
        // offer and one purchase offer, both for sub-plan 21.
        assertEquals(listOf(11.9 to 21), discounted.rentalDiscounts!!.map { it.price to it.subPlanId })
        assertEquals(listOf(34.9 to 21), discounted.purchaseDiscounts!!.map { it.price to it.subPlanId })
        // Media 102 needs plan tier 3, is not free, and is still marked playable for this user.
        assertEquals(listOf(3, false, true), detail(102).run { listOf(planTier, isFree, isPlayable) })
        assertEquals(2, detail(103).planTier)
        val free = detail(101)
        // The free title has no plan tier. Its watch-later and favorites flags follow this user's
        // lists, and its unique name is carried over.
        assertEquals(listOf(true, null, false, true, 12, "o-farol"),
            listOf(free.isFree, free.planTier, free.isInWatchLater, free.isInFavorites, free.ageRestriction, free.uniqueName))
        val series = detail(200)
        assertEquals(listOf(MediaDetailType.BOX, true, false), listOf(series.type, series.isInWatchLater, series.isInFavorites))
        // A BOX series lists its seasons as children, in order, with their ids and titles.
        assertEquals(listOf(210 to "Temporada 1", 220 to "Temporada 2"), series.children!!.map { it.id to it.title })

        // Ownership depends on who is signed in. After switching users, 104 reads as owned and 102
        // still does not.
        local.signIn("carla@example.com", "senha789")
        assertEquals(true, detail(104).isRentedOrPurchased)
        assertEquals(false, detail(102).isRentedOrPurchased)
    }

    /**
     * Checks the row order: header, season selector, the selected season's episodes, then the
     * related row.
     */
    @Test
    fun seriesShowsHeaderSeasonsAndTheSelectedSeasonsEpisodes() {
        local.signIn("ana@example.com", "senha123")
        val series = open(200)
        val firstSeason = listOf("header Vale Perdido", "seasons Temporada 1*, Temporada 2",
            "episode Vale Perdido: Chegada", "episode Vale Perdido: A Trilha", "episode Vale Perdido: Neblina", "related")
        // The episodes arrive after the header, so this waits for the full list before asserting.
        tryIdleMainLooperUntil { rows(series) == firstSeason }
        assertEquals(firstSeason, rows(series))

        (series.recyclerView!!.findViewHolderForAdapterPosition(1) as SeasonSelectorRecyclerViewItemViewHolder).tabLayout!!.getTabAt(1)!!.select()
        val secondSeason = listOf("header Vale Perdido", "seasons Temporada 1, Temporada 2*",
            "episode Vale Perdido: Retorno", "episode Vale Perdido: O Vale", "related")
        tryIdleMainLooperUntil { rows(series) == secondSeason }
        assertEquals(secondSeason, rows(series))
        // currentlySelectedSeason is the tab index, so the second tab gives 1.
        assertEquals(1, series.viewModel.currentlySelectedSeason)

        // An episode of Ana's plan plays.
        series.recyclerView!!.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // After the switch, position 3 is the second episode of the second season, "O Vale", and
        // its tap plays media 222.
        assertEquals(listOf("play 222"), activity.calls)
    }

    @Test
    fun tapsReachTheCoordinatorThroughTheChecks() {
        local.signIn("ana@example.com", "senha123")
        // Clears the recorded calls, opens the media, and clicks the chosen header view. It
        // returns a copy of the calls, so a later clear does not change it.
        fun tap(id: Int, button: (MediaDetailHeaderRecyclerViewItemViewHolder) -> View?): List<String> {
            activity.calls.clear()
            button(header(open(id))!!)!!.performClick()
            return activity.calls.toList()
        }
        // Calls the fragment's play directly with the header's view model. This checks the play
        // path without any button.
        fun play(id: Int): List<String> {
            activity.calls.clear()
            val fragment = open(id)
            fragment.play(header(fragment)!!.mediaDetailViewModel!!)
            return activity.calls.toList()
        }
        // Free title: its button plays, and so does its trailer.
        assertEquals(listOf("play 101"), tap(101) { it.subscribeButton })
        assertEquals(listOf("trailer 101"), tap(101) { it.trailerImageView })
        // A title of a plan Ana lacks: the button offers the plan, playing is refused.
        assertEquals(listOf("noPlan 2"), tap(103) { it.subscribeButton })
        assertEquals(listOf("wrongPlan 2"), play(103))
        // A paid title: rent and buy open the purchase, playing asks for a rental.
        assertTrue(header(open(104))!!.rentButton!!.text.contains("9,90"))
        // The rent button sends transaction type 1 and the purchase button sends type 2, both for
        // media 104.
        assertEquals(listOf("purchase 104 1"), tap(104) { it.rentButton })
        assertEquals(listOf("purchase 104 2"), tap(104) { it.purchaseButton })
        assertEquals(listOf("rentRequired"), play(104))

        // Carla bought it: the same button plays.
        local.signIn("carla@example.com", "senha789")
        assertEquals(listOf("play 104"), tap(104) { it.purchaseButton })

        // Clears the client's login result. After that, both a header button and a direct play end
        // in the no-user alert.
        com.fennobex.ottvs.OTTVS.setLoginResult(null)
        assertEquals(listOf("noUser"), tap(104) { it.rentButton })
        assertEquals(listOf("noUser"), play(101))
    }

    @Test
    fun aSeasonWithoutATitleGetsAnEmptyTab() {
        // The server's answers, with the series' second season untitled.
        val untitled = MockWebServer().apply {
            // Every request is forwarded with the same body to the local server's /FindMedia,
            // found through the ottvs.baseURL property. The reply comes back with the second
            // season's FullTitle changed to null.
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val answer = OkHttpClient().newCall(Request.Builder().url(System.getProperty("ottvs.baseURL") + "/FindMedia")
                        .post(request.body.readByteArray().toRequestBody("application/json".toMediaType())).build()).execute()
                    return MockResponse().setBody(answer.body!!.string().replace("\"FullTitle\":\"Temporada 2\"", "\"FullTitle\":null"))
                }
            }
        }
        // Only /FindMedia goes through the mock server. Other calls still reach the local server.
        OTTVS.routeOverrides["/FindMedia"] = untitled.url("/FindMedia").toString()
        val series = open(200)
        // An untitled season gets an empty tab label, not the text "null", and the first tab is
        // still selected.
        val expected = listOf("header Vale Perdido", "seasons Temporada 1*, ",
            "episode Vale Perdido: Chegada", "episode Vale Perdido: A Trilha", "episode Vale Perdido: Neblina", "related")
        tryIdleMainLooperUntil { rows(series) == expected }
        assertEquals(expected, rows(series))
        untitled.shutdown()
    }

    @Test
    fun closingTheScreenEndsTheDownloadRefreshLoops() {
        val series = open(200)
        tryIdleMainLooperUntil { rows(series).contains("episode Vale Perdido: Chegada") }
        // The header holder and the first episode's holder each own a handler.
        val handlers = listOf(header(series)!!.handler!!, (series.recyclerView!!.findViewHolderForAdapterPosition(2) as ChildMediaRecyclerViewItemViewHolder).handler!!)
        // While the screen shows, both handlers have a message with what 0 queued.
        assertEquals(listOf(true, true), handlers.map { it.hasMessages(0) })

        activity.supportFragmentManager.beginTransaction().remove(series).commitNow()
        // commitNow removes the fragment synchronously, and by then neither handler has that
        // message left.
        assertEquals(listOf(false, false), handlers.map { it.hasMessages(0) })
    }

    @Test
    fun aGuestsTapOnAnEpisodesDownloadAsksForSignUp() {
        val series = open(200)
        tryIdleMainLooperUntil { rows(series).contains("episode Vale Perdido: Chegada") }

        (series.recyclerView!!.findViewHolderForAdapterPosition(2) as ChildMediaRecyclerViewItemViewHolder).downloadButton!!.performClick()
        // A guest's tap on the download button reaches the coordinator only as the no-user alert.
        assertEquals(listOf("noUser"), activity.calls)
    }
}
