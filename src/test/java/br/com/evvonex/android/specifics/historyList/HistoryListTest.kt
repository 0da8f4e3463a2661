/*
 * Tests the one history list screen in both of its modes. A signed-in user reaches it through the
 * account menu (watch history) or through the More tab's "Meus Filmes" (rented and bought titles).
 * Each row is read as "title | message" and compared in order. Tapping the first row must open the
 * detail with that title's id as its argument, and a failing history request must surface as a
 * toast.
 */
package br.com.evvonex.android.specifics.historyList

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.modules.mediaDetail.AppMediaDetailFragment
import br.com.evvonex.android.specifics.accountMenu.AccountMenuFragment
import br.com.evvonex.android.specifics.awaitScreen
import br.com.evvonex.android.specifics.launchApp
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import br.com.evvonex.android.specifics.more.MoreFragment
import br.com.evvonex.android.specifics.storeCredentials
import br.com.evvonex.android.specifics.tapMenu
import br.com.evvonex.android.specifics.tapUserIcon
import br.com.evvonex.android.specifics.toastOf
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.idleMainLooperUntil

/** The watch history (account menu) and "my movies" (More tab): one HistoryListFragment, two modes. */
@RunWith(RobolectricTestRunner::class)
class HistoryListTest {
    @get:Rule
    val local = LocalServerRule()

    /**
     * Stores credentials before launching, so the app signs in as this user, then waits for home.
     */
    private fun signedIn(username: String, password: String): MainActivity {
        storeCredentials(username, password)
        return launchApp().also { it.awaitScreen<AppHorizontalListFragment>() }
    }

    /** Each row's title and license message, once the list has rows. */
    private fun HistoryListFragment.rows(): List<String> {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleMainLooperUntil { list.childCount > 0 }
        // Only attached rows are read, and each must hold both a titleTxt and a messageTextView.
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.titleTxt).text.toString() + " | " + it.findViewById<TextView>(R.id.messageTextView).text
        }
    }

    private fun MainActivity.tapFirstRowAndAwaitDetail(): String? {
        (awaitScreen<HistoryListFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)).getChildAt(0).performClick()
        // The id is read back from the argument the detail was opened with, as a String, so tests
        // compare it with text such as "212".
        return awaitScreen<AppMediaDetailFragment>().requireArguments().getString("uniqueNameOrId")
    }

    @Test
    fun historyListsTheWatchedTitlesEachOpeningItsTitle() {
        val app = signedIn("ana@example.com", "senha123")
        app.tapUserIcon()
        app.awaitScreen<AccountMenuFragment>().tapMenu("Histórico")

        assertEquals(listOf("Vale Perdido: A Trilha | Incluído no seu plano", "Corrida Noturna | Incluído no seu plano"),
            app.awaitScreen<HistoryListFragment>().rows())
        assertEquals("212", app.tapFirstRowAndAwaitDetail())
    }

    @Test
    fun aHistoryRequestThatFailsIsShown() {
        val app = signedIn("ana@example.com", "senha123")
        app.tapUserIcon()
        val menu = app.awaitScreen<AccountMenuFragment>()
        // The server stops only after the menu is on screen, so sign-in and launch succeed and
        // only the history request fails.
        local.server.stop()

        val message = toastOf { menu.tapMenu("Histórico") }
        assertTrue(message, message.startsWith("OkHttpError"))
    }

    @Test
    fun myMoviesFromTheMoreTabListsRentedAndBoughtTitles() {
        // A different user, whose purchases give the rented and bought rows below.
        val app = signedIn("carla@example.com", "senha789")
        // Setting selectedItemId switches tabs just as a tap on the bar item does.
        app.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.more_bottom_bar_item
        app.awaitScreen<MoreFragment>().tapMenu("Meus Filmes")

        assertEquals(listOf("Cinema em Casa | Aluguel expirado", "Último Trem | Comprado"), app.awaitScreen<HistoryListFragment>().rows())
        assertEquals("106", app.tapFirstRowAndAwaitDetail())
    }
}
