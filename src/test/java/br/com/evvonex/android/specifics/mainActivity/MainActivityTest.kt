/*
 * Walks the phone app from a fresh start against the local server. Each test begins at home once
 * "Filmes" shows. Most checks poll the main looper until a condition holds, calling layOut inside
 * the poll so that rows arriving between polls are measured and attached. top is the fragment in
 * the container, so each assertion sees what fills the screen. The tests cover tabs, search,
 * section and detail screens, player intents, the store-version lock and the signed-out user icon.
 */
package br.com.evvonex.android.specifics.mainActivity

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.modules.mediaDetail.AppMediaDetailFragment
import br.com.evvonex.android.modules.player.moviePlayer.AppMoviePlayerActivity
import br.com.evvonex.android.modules.verticalMediaListFragment.AppVerticalMediaListFragment
import br.com.evvonex.android.specifics.more.MoreFragment
import br.com.evvonex.android.specifics.signIn.SignInFragment
import com.fennobex.player.moviePlayer.MoviePlayerViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testing.LocalServerRule
import testing.firstFuelRequestAnswered
import testing.idleMainLooperFor
import testing.idleMainLooperUntil
import testing.shownTexts

/** The phone app from its start, as a user goes through it, against the local server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val local = LocalServerRule()

    private lateinit var activity: MainActivity

    /**
     * Looks up the fragment in R.id.container, unlike topScreen, which takes the manager's last
     * fragment.
     */
    private val top: Fragment? get() = activity.supportFragmentManager.findFragmentById(R.id.container)


    /**
     * The !! makes a missing fragment fail here instead of inside findViewById.
     */
    private fun list(fragment: Fragment?, id: Int) = fragment!!.requireView().findViewById<RecyclerView>(id)

    /**
     * Runs pending main-looper work, then measures and lays out the whole window at a fixed
     * 1080×2400. Only then do RecyclerViews attach the children that getChildAt and childCount
     * read.
     */
    private fun layOut() {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.window.decorView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 2400)
        }
    }

    @Before
    fun start() {
        // Resets the sign-in flag so this activity starts as a first launch would.
        br.com.evvonex.android.Application.hasAttemptedLogin = false
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Ends once the home screen has shown its first section title.
        idleMainLooperUntil { layOut(); "Filmes" in shownTexts(top?.view) }
    }

    @Test
    fun firstStartShowsHomeWithTheServersSections() {
        assertTrue(top is AppHorizontalListFragment)
        idleMainLooperUntil { layOut(); shownTexts(top?.view).containsAll(listOf("Filmes", "Em alta", "Canais", "Ao vivo")) }
        val rows = list(top, R.id.mainRecyclerView)
        // Home has 7 rows in all. The section wait below looks at row 1 because row 0 is the
        // banner.
        assertEquals(7, rows.adapter!!.itemCount)
        // the banner row, then a portrait row with the section's titles
        idleMainLooperUntil { layOut(); (rows.getChildAt(1)?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) == 6 }
    }

    @Test
    fun bottomBarSwitchesHomeSearchAndMore() {
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        bar.selectedItemId = R.id.search_bottom_bar_item
        // Tab switches replace the container's fragment, so each wait checks the type of top.
        idleMainLooperUntil { top is AppVerticalMediaListFragment }
        bar.selectedItemId = R.id.more_bottom_bar_item
        idleMainLooperUntil { layOut(); top is MoreFragment && "Meus Filmes" in shownTexts(top?.view) }
        bar.selectedItemId = R.id.home_bottom_bar_item
        idleMainLooperUntil { top is AppHorizontalListFragment }
        // Switching tabs adds no back-stack entries, so back from a tab never returns to the one
        // before.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun searchListsMatchingTitlesAndNothingForNoMatch() {
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.search_bottom_bar_item
        idleMainLooperUntil { top?.view != null }
        val field = top!!.requireView().findViewById<EditText>(R.id.editText)
        val results = list(top, R.id.recyclerView)

        field.setText("farol")
        // "farol" must narrow the results to exactly one title before the next query is typed.
        idleMainLooperUntil { results.adapter?.itemCount == 1 }
        // the list asks again for what it shows; a user reads the results before typing on
        idleMainLooperFor(1_000)
        field.setText("nada parecido")
        idleMainLooperUntil { results.adapter?.itemCount == 0 }
    }

    @Test
    fun rowTitleOpensTheSectionsFullList() {
        val rows = list(top, R.id.mainRecyclerView)
        // Waits until row 1's header reads "Filmes", so the tap below hits that section's title.
        idleMainLooperUntil { layOut(); rows.getChildAt(1)?.findViewById<TextView>(R.id.titleTxt)?.text == "Filmes" }
        rows.getChildAt(1).findViewById<TextView>(R.id.titleTxt).performClick()
        // The full list must hold the same 6 titles the home row showed.
        idleMainLooperUntil { top is AppVerticalMediaListFragment && list(top, R.id.recyclerView).adapter?.itemCount == 6 }
    }

    @Test
    fun tappingATitleOpensItsDetailAndBackReturns() {
        val rows = list(top, R.id.mainRecyclerView)
        idleMainLooperUntil { layOut(); (rows.getChildAt(1)?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }
        // Taps the first title of the first portrait row; the detail below must be "O Farol".
        rows.getChildAt(1).findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        idleMainLooperUntil { layOut(); top is AppMediaDetailFragment && "O Farol" in shownTexts(top?.view) }
        // the related titles' row follows the header
        idleMainLooperUntil { layOut(); (top!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0 }

        // Back from the detail must land on home again, not on another screen.
        activity.onBackPressed()
        idleMainLooperUntil { top is AppHorizontalListFragment }
    }

    @Test
    fun seriesDetailShowsItsSeasonsAndEpisodes() {
        // Opens a detail straight by id, without going through a list.
        activity.showMediaDetail(200)
        idleMainLooperUntil { layOut(); top is AppMediaDetailFragment && "Vale Perdido" in shownTexts(top?.view) }
        val detail = top!!.requireView().findViewById<RecyclerView>(R.id.mainRecyclerView)
        // The series detail is ready when it shows 2 season tabs and an episode's text.
        idleMainLooperUntil { layOut(); findTabs(detail)?.tabCount == 2 && shownTexts(detail).any { it.contains("Chegada") || it.contains("Episódio") } }
    }

    /**
     * Searches depth-first and lazily, so it stops at the first TabLayout it finds; null when the
     * tree holds none.
     */
    private fun findTabs(view: View): TabLayout? = when (view) {
        is TabLayout -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findTabs(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun playAndTrailerOpenThePlayerWithTheRightExtras() {
        activity.showMediaDetail(101)
        idleMainLooperUntil { layOut(); top is AppMediaDetailFragment && "O Farol" in shownTexts(top?.view) }
        val header = top!!.requireView()

        header.findViewById<View>(R.id.trailerImageView).performClick()
        // nextStartedActivity takes the intent out of the queue, so the read after playMainMediaOf
        // gets the movie's intent, not the trailer's.
        val trailer = shadowOf(activity).nextStartedActivity
        assertEquals(AppMoviePlayerActivity::class.java.name, trailer.component!!.className)
        assertEquals(MoviePlayerViewModel.Source.TRAILER, trailer.getSerializableExtra("source"))
        assertEquals("101", trailer.getStringExtra("targetId"))

        // Plays the same title as the trailer above; only the source extra tells the two intents
        // apart.
        activity.playMainMediaOf(101)
        val movie = shadowOf(activity).nextStartedActivity
        assertEquals(MoviePlayerViewModel.Source.MEDIA, movie.getSerializableExtra("source"))
        assertEquals("101", movie.getStringExtra("targetId"))
    }

    @Test
    fun onlyANewerStoreVersionLocksTheApp() {
        // With the server's default store version, a start shows no alert dialog.
        firstFuelRequestAnswered { Robolectric.buildActivity(MainActivity::class.java).setup() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // A store version newer than the app's must bring up the lock dialog on the next start.
        local.server.storeVersion = "5.24.0"
        val outdated = firstFuelRequestAnswered { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
        val lock = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Nova versão disponível", shadowOf(lock).title)
        // The positive button must open the store page for this app and finish the activity, so
        // the app cannot be used past the lock.
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMainLooperUntil { true }
        assertEquals("https://play.google.com/store/apps/details?id=br.com.evvonex.android", shadowOf(outdated).nextStartedActivity.dataString)
        assertTrue(outdated.isFinishing)
    }

    @Test
    fun userIconOpensSignInWhenSignedOut() {
        // When signed out, the user icon leads to sign-in instead of the account menu.
        activity.findViewById<View>(R.id.rightButton).performClick()
        idleMainLooperUntil { top is SignInFragment }
        activity.onBackPressed()
        idleMainLooperUntil { top is AppHorizontalListFragment }
    }
}
