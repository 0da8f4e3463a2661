package com.fennobex.horizontalList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.liveEventListRecyclerViewItem.LiveEventListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.ottvs.OTTVS
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.tryIdleMainLooperUntil

@RunWith(RobolectricTestRunner::class)
class HorizontalListFragmentTest {
    @get:Rule
    val local = LocalServerRule()
    private val emptyChannels = MockWebServer()

    /** Rows of plain holders whose whole view is their title. */
    class Home : HorizontalListFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            recyclerView = RecyclerView(requireContext())
            horizontalListAdapter = HorizontalListRecyclerViewAdapter(emptyList(), this, object : HorizontalListRecyclerViewAdapter.ViewHolderProvider {
                fun title(parent: ViewGroup) = TextView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, 20) }
                override fun mediaListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?) =
                    object : MediaListRecyclerViewItemViewHolder(title(parent), parent.context, fragment) {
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
        emptyChannels.shutdown()
        OTTVS.routeOverrides.clear()
    }

    @Test
    fun homeShowsOneRowPerSectionByTypeAndStyleAndDropsAnEmptyRow() {
        // The catalogue's channel section has channels; this answer makes it empty.
        emptyChannels.enqueue(MockResponse().setBody("""{"FindChannelResult":{"Result":0,"Channels":[]}}"""))
        OTTVS.routeOverrides["/FindChannel"] = emptyChannels.url("/FindChannel").toString()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = View.generateViewId() })
        val home = Home().apply { arguments = Bundle().apply { putInt("sectionLocationId", 9110) } }
        activity.supportFragmentManager.beginTransaction().add((activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0).id, home).commitNow()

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
        val expected = listOf("banner", "media Filmes", "landscape Em alta", "live Ao vivo", "media Drama", "media Infantil")
        tryIdleMainLooperUntil { rows() == expected }
        assertEquals(expected, rows())
        assertEquals(listOf(9101, 9102, 9103, 9105, 9106, 9107), home.horizontalListAdapter!!.sectionViewModels.map { it.id })
        assertEquals("/FindChannel", emptyChannels.takeRequest().path)
    }
}
