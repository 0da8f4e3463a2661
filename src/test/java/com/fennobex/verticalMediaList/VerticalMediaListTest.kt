/*
 * Tests VerticalMediaListFragmentViewModel's paging of a section and the fragment's search, both
 * against the local API server. Search replaces the fragment's layout with views built in code: an
 * EditText, a RecyclerView and an adapter whose cells are bare 20-by-20 image views, so no layout
 * resources are needed. Paging is judged by loadingState.loaded (the pages fetched so far) and
 * hasMore, and search by the names the adapter holds after typing.
 */
package com.fennobex.verticalMediaList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder
import com.fennobex.encriptaWorkers.media.MediaSectionDataStore
import com.fennobex.ottvs.OTTVS
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.idleMainLooperFor
import testing.tryIdleMainLooperUntil

@RunWith(RobolectricTestRunner::class)
class VerticalMediaListTest {
    @get:Rule
    val local = LocalServerRule()

    /** The list with a search field and cells that are just their cover. */
    class Search : VerticalMediaListFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // The fragment's own fields are filled here rather than from an inflated layout, so
            // the rest of the fragment works with these views.
            editText = EditText(requireContext())
            recyclerView = RecyclerView(requireContext())
            verticalMediaListAdapter = VerticalMediaListRecyclerViewAdapter(this, object : VerticalMediaListRecyclerViewAdapter.ViewHolderProvider {
                override fun mediaItem(parent: ViewGroup, delegate: MediaRecyclerViewItemDelegate) =
                    object : MediaRecyclerViewItemViewHolder(AppCompatImageView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(20, 20) }, parent.context, delegate) {
                        override fun setupView(view: View) {
                            imageView = view as AppCompatImageView
                            // The badge view is never added to any layout; it only gives the
                            // holder a view to assign.
                            planBadgeImageView = AppCompatImageView(view.context)
                            placeholderImageId = android.R.drawable.ic_menu_gallery
                            super.setupView(view)
                        }
                    }
            })
            return LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                addView(editText)
                addView(recyclerView)
            }
        }
    }

    @Test
    fun sectionIsAskedForInPagesOf25AndEachPageIsAppended() {
        val viewModel = VerticalMediaListFragmentViewModel()
        fun names() = viewModel.mediaViewModels.value?.map { it.name }
        fun paging() = viewModel.loadingState.let { listOf(it.loaded, it.hasMore) }

        // The stored response keyed by section 9201, page 0 and size 25 shows the default page
        // size; all seven titles fit in that page, so hasMore ends false.
        viewModel.loadSection(9201)
        tryIdleMainLooperUntil { names()?.size == 7 }
        assertEquals(7, names()?.size)
        assertNotNull(MediaSectionDataStore.default.response(9201, 0, 25))
        assertEquals(listOf(listOf(0), false), paging())

        // reset empties the list and the paging state, so the three-per-page run below starts from
        // nothing.
        viewModel.reset()
        // With three per page, seven titles take pages of 3, 3 and 1: hasMore is true after page 0
        // and false once page 2 returns fewer than three, leaving loaded as [0, 1, 2].
        viewModel.loadFromSection(9201, 0, 3)
        tryIdleMainLooperUntil { names()?.size == 3 }
        assertEquals(listOf(listOf(0), true), paging())
        viewModel.loadFromSection(9201, 1, 3)
        tryIdleMainLooperUntil { names()?.size == 6 }
        viewModel.loadFromSection(9201, 2, 3)
        tryIdleMainLooperUntil { names()?.size == 7 }
        // Appended pages keep the server's order.
        assertEquals(listOf("O Farol", "Corrida Noturna", "Jardim de Inverno", "Último Trem", "Pequenos Exploradores", "Cinema em Casa", "Vale Perdido"), names())
        assertEquals(listOf(listOf(0, 1, 2), false), paging())
    }

    @Test
    fun typedTextListsTheMatchingTitles() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val search = Search().apply {
            arguments = Bundle().apply {
                putInt("source", VerticalMediaListSource.SEARCH.rawValue)
                putInt("mediaType", 11)
            }
        }
        // commitNow creates the view at once, so editText exists before the text is set.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, search).commitNow()
        fun names() = search.verticalMediaListAdapter!!.mediaViewModels.map { it.name }

        // Setting the text is enough to start a search; no submit action is sent.
        search.editText!!.setText("helena prado")
        tryIdleMainLooperUntil { names().isNotEmpty() }
        assertEquals(listOf("O Farol", "Corrida Noturna"), names())
        // the list asks again for what it shows; a user reads the results before typing on
        idleMainLooperFor(1_000)

        search.editText!!.setText("vale")
        // The earlier results stay on screen until new ones arrive, so the wait is for any change.
        tryIdleMainLooperUntil { names() != listOf("O Farol", "Corrida Noturna") }
        assertEquals(listOf("Vale Perdido"), names())
    }

    @Test
    fun aPageThatFailedIsAskedForAgain() {
        // A separate server that answers the first request with 500.
        val failing = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500)) }
        // Only FindMedia is sent to the failing server; other routes still reach the local one.
        OTTVS.routeOverrides["/FindMedia"] = failing.url("/FindMedia").toString()
        val viewModel = VerticalMediaListFragmentViewModel()
        val errors = mutableListOf<Throwable>()
        viewModel.error.observeForever { it?.let(errors::add) }

        viewModel.loadSection(9201)
        tryIdleMainLooperUntil { errors.isNotEmpty() }
        // The override goes before the retry, so the repeated request reaches the local server.
        OTTVS.routeOverrides.clear()
        failing.shutdown()

        // With no arguments the view model asks again for the page that failed, and the list fills
        // with all seven titles.
        viewModel.loadFromSection()
        tryIdleMainLooperUntil { viewModel.mediaViewModels.value?.size == 7 }
        assertEquals(7, viewModel.mediaViewModels.value?.size)
    }
}
