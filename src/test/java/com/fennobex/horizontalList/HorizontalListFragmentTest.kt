/*
 * Tests the home horizontal list and the row view models against the local server. Separate
 * MockWebServer instances replace single endpoints through OTTVS.routeOverrides. Home is a
 * HorizontalListFragment whose view is a bare RecyclerView and whose rows are TextViews, so each
 * row can be read by holder type and title. The fragment fetches its sections itself for the
 * location in its arguments. The other tests drive the banner and media view models directly, or
 * bind channel and media cells whose views are set by hand. tearDown shuts both mock servers and
 * clears the overrides, so no route carries over into the next test.
 */
package com.fennobex.horizontalList

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemModels.BannerViewModel.ContentType
import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemViewModel
import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemModels
import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem.ChannelLandscapeRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemModels
import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelRecyclerViewItem.ChannelRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.liveEventListRecyclerViewItem.LiveEventListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolderSource
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewModel
import com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem.MediaLandscapeRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolderSource
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewModel
import com.fennobex.ottvs.OTTVS
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.LocalServerRule
import testing.idleMainLooperFor
import testing.idleMainLooperUntil
import testing.tryIdleMainLooperUntil
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HorizontalListFragmentTest {
    @get:Rule
    val local = LocalServerRule()
    /**
     * Serves the empty channel answer in the first test.
     */
    private val emptyChannels = MockWebServer()
    /**
     * Serves banner answers, queued or built by a dispatcher, in the banner tests.
     */
    private val banners = MockWebServer()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * The image lives on the local server, so the cells can load it during the tests.
     */
    private val image get() = System.getProperty("ottvs.baseURL") + "/files/img/banner.png"

    /** Rows of plain holders whose whole view is their title. */
    class Home : HorizontalListFragment() {
        /**
         * Sets recyclerView and horizontalListAdapter before returning the view, because rows()
         * reads both fields. The adapter starts with no items and gets its sections from the
         * fragment's fetch.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            recyclerView = RecyclerView(requireContext())
            horizontalListAdapter = HorizontalListRecyclerViewAdapter(emptyList(), this, object : HorizontalListRecyclerViewAdapter.ViewHolderProvider {
                // Each row is full width and a fixed 20 pixels high, so that rows() can find a
                // laid-out holder for every position.
                fun title(parent: ViewGroup) = TextView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, 20) }
                override fun mediaListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?) =
                    object : MediaListRecyclerViewItemViewHolder(title(parent), parent.context, fragment) {
                        // The whole item view is the title, so titleTxt is assigned before the
                        // base setupView runs.
                        override fun setupView(view: View) { titleTxt = view as TextView; super.setupView(view) }
                    }
                override fun mediaLandscapeListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?) =
                    object : MediaLandscapeListRecyclerViewItemViewHolder(title(parent), parent.context, fragment) {
                        override fun setupView(view: View) { titleTxt = view as TextView; super.setupView(view) }
                    }
                override fun bannerListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?) =
                    BannerListRecyclerViewItemViewHolder(title(parent), parent.context, fragment)
                override fun channelListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?) =
                    object : ChannelListRecyclerViewItemViewHolder(title(parent), parent.context, fragment) {
                        override fun setupView(view: View) { titleTxt = view as TextView; super.setupView(view) }
                    }
                override fun channelLandscapeListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?) =
                    ChannelLandscapeListRecyclerViewItemViewHolder(title(parent), parent.context, fragment)
                override fun liveEventListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?) =
                    object : LiveEventListRecyclerViewItemViewHolder(title(parent), parent.context, fragment) {
                        override fun setupView(view: View) { titleTxt = view as TextView; super.setupView(view) }
                    }
            })
            return recyclerView!!
        }
    }

    @After
    fun tearDown() {
        // The overrides map is cleared so the next test reaches the local server again.
        emptyChannels.shutdown()
        banners.shutdown()
        OTTVS.routeOverrides.clear()
    }

    @Test
    fun homeShowsOneRowPerSectionByTypeAndStyleAndDropsAnEmptyRow() {
        // The catalogue's channel section has channels; this answer makes it empty.
        emptyChannels.enqueue(MockResponse().setBody("""{"FindChannelResult":{"Result":0,"Channels":[]}}"""))
        // Only FindChannel is routed to the mock server, and every other call still reaches the
        // local server.
        OTTVS.routeOverrides["/FindChannel"] = emptyChannels.url("/FindChannel").toString()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A FrameLayout with a generated id becomes the container, because a plain
        // FragmentActivity has no layout of its own.
        activity.setContentView(FrameLayout(activity).apply { id = View.generateViewId() })
        // Location 9110 is the one whose sections the local server holds.
        val home = Home().apply { arguments = Bundle().apply { putInt("sectionLocationId", 9110) } }
        activity.supportFragmentManager.beginTransaction().add((activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0).id, home).commitNow()

        // Turns each adapter position into a label by holder type. A position with no laid-out
        // holder gives null to toString, which makes the string "null", so the comparison fails
        // until every row is bound.
        fun rows() = (0 until home.horizontalListAdapter!!.itemCount).map { position ->
            when (val row = home.recyclerView!!.findViewHolderForAdapterPosition(position)) {
                is BannerListRecyclerViewItemViewHolder -> "banner"
                is MediaListRecyclerViewItemViewHolder -> "media " + row.titleTxt!!.text
                is MediaLandscapeListRecyclerViewItemViewHolder -> "landscape " + row.titleTxt!!.text
                is ChannelListRecyclerViewItemViewHolder -> "channels " + row.titleTxt!!.text
                is LiveEventListRecyclerViewItemViewHolder -> "live " + row.titleTxt!!.text
                else -> row.toString()
            }
        }
        // There is no channels label, because the channel section's row is dropped once its answer
        // is empty.
        val expected = listOf("banner", "media Filmes", "landscape Em alta", "live Ao vivo", "media Drama", "media Infantil")
        // Idles until the rows match. The assert below then reports the actual rows if they never
        // do.
        tryIdleMainLooperUntil { rows() == expected }
        assertEquals(expected, rows())
        // The section ids confirm that the dropped row is 9104, the channel section.
        assertEquals(listOf(9101, 9102, 9103, 9105, 9106, 9107), home.horizontalListAdapter!!.sectionViewModels.map { it.id })
        // The mock server did receive the channel request, so the row was dropped because of the
        // empty answer and not because the request was never made.
        assertEquals("/FindChannel", emptyChannels.takeRequest().path)
    }

    @Test
    fun anEarlierLocationsLateBannersDoNotReplaceTheLatersBanners() {
        // Each location gets one banner named for it; location 1's answer comes a second late.
        banners.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Reads the location id from the request body to pick the delay and the banner
                // name.
                val location = JsonParser.parseString(request.body.readUtf8()).asJsonObject["BannerLocationId"].asInt
                // Delays the answer for location 1 by one second, so it arrives after the answer
                // for location 2.
                return MockResponse().setBodyDelay(if (location == 1) 1L else 0L, TimeUnit.SECONDS)
                    .setBody("""{"ListBannerResult":{"Result":0,"Banners":[{"Id":$location,"UniqueName":"banner-$location","ImageURL":"$image","ImageURLP":"$image"}]}}""")
            }
        }
        OTTVS.routeOverrides["/ListBanner"] = banners.url("/ListBanner").toString()
        val viewModel = BannerListRecyclerViewItemViewModel()
        fun names() = viewModel.bannerViewModels.value?.map { it.name }

        viewModel.fetchBanners(1)
        // The second fetch starts while the first is still waiting for its answer.
        viewModel.fetchBanners(2)
        tryIdleMainLooperUntil { names() == listOf("banner-2") }
        // Lets two more seconds pass on the main looper, past the one-second delay, so the late
        // answer for location 1 has arrived and been handled.
        idleMainLooperFor(2_000)
        assertEquals(listOf("banner-2"), names())
    }

    @Test
    fun aSectionBannerKeepsItsContentType() {
        // The reply carries a media id and a content type code. That code must come through as
        // SECTION, not as a media banner.
        banners.enqueue(MockResponse().setBody("""{"ListBannerResult":{"Result":0,"Banners":[{"Id":4,"MediaId":9201,"ContentType":2048,"UniqueName":"drama","ImageURL":"$image","ImageURLP":"$image"}]}}"""))
        OTTVS.routeOverrides["/ListBanner"] = banners.url("/ListBanner").toString()
        val viewModel = BannerListRecyclerViewItemViewModel()

        viewModel.fetchBanners(9101)
        tryIdleMainLooperUntil { viewModel.bannerViewModels.value != null }
        assertEquals(listOf(ContentType.SECTION), viewModel.bannerViewModels.value?.map { it.contentType })
    }

    @Test
    fun aPlainSearchRowListsWhatTheSearchFinds() {
        // The same query goes to both the plain and the landscape row.
        val media = MediaListRecyclerViewItemViewModel().apply { reload(MediaListRecyclerViewItemViewHolderSource.Search("helena prado")) }
        val landscape = MediaLandscapeListRecyclerViewItemViewModel().apply { reload(MediaLandscapeListRecyclerViewItemViewHolderSource.Search("helena prado")) }

        tryIdleMainLooperUntil { media.mediaViewModels.value != null && landscape.mediaViewModels.value != null }
        // Both rows list the same titles in the same order.
        assertEquals(listOf("O Farol", "Corrida Noturna"), media.mediaViewModels.value?.map { it.name })
        assertEquals(listOf("O Farol", "Corrida Noturna"), landscape.mediaViewModels.value?.map { it.name })
    }

    @Test
    fun aChannelWithoutAnImageStopsShimmering() {
        val landscapeShimmer = ShimmerFrameLayout(context)
        val landscape = object : ChannelLandscapeRecyclerViewItemViewHolder(landscapeShimmer, context, null) {
            // The shimmer and image views are set before the base setupView runs, because the cell
            // has no layout to find them in.
            override fun setupView(view: View) {
                shimmerFrameLayout = view as ShimmerFrameLayout
                imageView = AppCompatImageView(view.context)
                placeholderImageId = android.R.drawable.ic_menu_gallery
                super.setupView(view)
            }
        }
        val portraitShimmer = ShimmerFrameLayout(context)
        val portrait = object : ChannelRecyclerViewItemViewHolder(portraitShimmer, context, null) {
            override fun setupView(view: View) {
                shimmerFrameLayout = view as ShimmerFrameLayout
                imageView = AppCompatImageView(view.context)
                placeholderImageId = android.R.drawable.ic_menu_gallery
                super.setupView(view)
            }
        }

        // The image is null for both cells.
        landscape.channelViewModel = ChannelLandscapeListRecyclerViewItemModels.ChannelViewModel(401, "Canal Notícias", null)
        portrait.channelViewModel = ChannelListRecyclerViewItemModels.ChannelViewModel(401, "Canal Notícias", null)
        // With no image to wait for, both cells stop shimmering once bound.
        assertEquals(listOf(false, false), listOf(landscapeShimmer.isShimmerVisible, portraitShimmer.isShimmerVisible))
    }

    @Test
    fun aLandscapeCellReboundToAMediaWithoutImagesShowsThePlaceholder() {
        val placeholder = android.R.drawable.ic_menu_gallery
        val imageView = AppCompatImageView(context)
        val cell = object : MediaLandscapeRecyclerViewItemViewHolder(imageView, context, null) {
            override fun setupView(view: View) {
                this.imageView = view as AppCompatImageView
                placeholderImageId = placeholder
                super.setupView(view)
            }
        }
        // Only the seventh argument, the image URL list, changes between cells, and the rest stay
        // null.
        fun media(id: Int, vararg urls: String) = MediaLandscapeListRecyclerViewItemModels.MediaViewModel(id, null, null, null, null, null, urls.toList(), null, null)

        cell.mediaViewModel = media(101, System.getProperty("ottvs.baseURL") + "/files/img/landscape.png")
        // Picasso batches its results on the looper clock.
        idleMainLooperUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Done once the drawable is no longer the placeholder, meaning the remote image has
            // loaded.
            imageView.drawable?.let { shadowOf(it).createdFromResId != placeholder } == true
        }
        cell.mediaViewModel = media(102)
        // The placeholder is shown right after rebinding, without idling, so the earlier media's
        // image is not kept.
        assertEquals(placeholder, shadowOf(imageView.drawable).createdFromResId)
    }
}
