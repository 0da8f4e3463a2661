/*
 * Tests that the watch-later and favorites toggles on a detail reach the account's My Lists
 * screen. Corrida Noturna's detail is reached through the history, both toggles are turned on and
 * confirmed through the header's view model, and the test goes back to the menu to open My Lists.
 * It then reads each row's title and media ids from its view holder, and finally opens a title
 * from the first row.
 */
package br.com.evvonex.android.specifics.myLists

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.modules.mediaDetail.AppMediaDetailFragment
import br.com.evvonex.android.specifics.accountMenu.AccountMenuFragment
import br.com.evvonex.android.specifics.awaitScreen
import br.com.evvonex.android.specifics.historyList.HistoryListFragment
import br.com.evvonex.android.specifics.launchApp
import br.com.evvonex.android.specifics.storeCredentials
import br.com.evvonex.android.specifics.tapMenu
import br.com.evvonex.android.specifics.tapUserIcon
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewHolder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.idleMainLooperUntil

/** My lists (watch later, favorites), from the account menu, after toggling them on a title's detail. */
@RunWith(RobolectricTestRunner::class)
class MyListsTest {
    @get:Rule
    val local = LocalServerRule()

    @Test
    fun watchLaterAndFavoritesRowsHoldWhatTheDetailToggled() {
        storeCredentials("ana@example.com", "senha123")
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()

        // A title's detail, reached through the history: Corrida Noturna (102) goes on both lists.
        app.tapUserIcon()
        app.awaitScreen<AccountMenuFragment>().tapMenu("Histórico")
        val history = app.awaitScreen<HistoryListFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The history has two rows; row 1 is the title with id 102.
        idleMainLooperUntil { history.childCount == 2 }
        history.getChildAt(1).performClick()
        val detail = app.awaitScreen<AppMediaDetailFragment>().requireView().findViewById<RecyclerView>(R.id.mainRecyclerView)
        // The holder at position 0 may be null or bound to another title before layout, so the
        // wait lasts until it shows id 102.
        idleMainLooperUntil { (detail.findViewHolderForAdapterPosition(0) as? MediaDetailHeaderRecyclerViewItemViewHolder)?.mediaDetailViewModel?.id == 102 }
        val header = detail.findViewHolderForAdapterPosition(0) as MediaDetailHeaderRecyclerViewItemViewHolder
        header.addToWatchLaterButton!!.performClick()
        // Each toggle is confirmed by its flag before the next tap, so favorites is tapped only
        // after watch later has taken effect.
        idleMainLooperUntil { header.mediaDetailViewModel?.isInWatchLater == true }
        header.addToFavoritesButton!!.performClick()
        idleMainLooperUntil { header.mediaDetailViewModel?.isInFavorites == true }

        // Two backs go from the detail to the history and then to the account menu.
        app.onBackPressed()
        app.onBackPressed()
        app.awaitScreen<AccountMenuFragment>().tapMenu("Minhas Listas")
        val rows = app.awaitScreen<MyListsFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleMainLooperUntil { rows.childCount == 2 }
        // Both holders are fetched once the two rows are attached; the cast fails if a row is not
        // a media list row.
        val lists = (0..1).map { rows.findViewHolderForAdapterPosition(it) as MediaListRecyclerViewItemViewHolder }
        // The rows fill their adapters after they appear, so the assertion waits until both hold
        // titles.
        idleMainLooperUntil { lists.all { it.mediaListAdapter!!.mediaViewModels.isNotEmpty() } }

        // In both lists 102, the title just added, comes before the title that was already there
        // (200 or 101).
        assertEquals(listOf("Assistir mais tarde" to listOf(102, 200), "Favoritos" to listOf(102, 101)),
            lists.map { it.titleTxt!!.text.toString() to it.mediaListAdapter!!.mediaViewModels.map { media -> media.id } })

        // A title in a row opens its detail.
        val watchLater = lists[0].recyclerView!!
        idleMainLooperUntil { watchLater.childCount > 0 }
        watchLater.getChildAt(0).performClick()
        // The detail is opened with the tapped title's id, 102, as its argument.
        assertEquals("102", app.awaitScreen<AppMediaDetailFragment>().requireArguments().getString("uniqueNameOrId"))
    }
}
