/*
 * Drives LeanbackMainActivity under Robolectric against the local API server and checks what a
 * viewer would see: the fragment in R.id.container, the action bar title and the texts shown. Most
 * tests sign in through the rule or with stored credentials, start the activity, then poll the
 * main looper with idleMainLooperUntil until the asynchronously loaded content appears. Navigation
 * is tested by clicking real views and dialog items. The last tests recreate the activity or press
 * back while a sign-in is still running.
 */
package br.com.evvonex.android.leanback

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.Application
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.modules.mediaDetail.AppMediaDetailFragment
import br.com.evvonex.android.modules.player.moviePlayer.AppMoviePlayerActivity
import br.com.evvonex.android.modules.verticalMediaListFragment.AppVerticalMediaListFragment
import br.com.evvonex.android.specifics.accountMenu.AccountMenuFragment
import br.com.evvonex.android.specifics.historyList.HistoryListFragment
import br.com.evvonex.android.specifics.more.MoreFragment
import br.com.evvonex.android.specifics.signIn.SignInFragment
import br.com.evvonex.android.specifics.storeCredentials
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewHolder
import com.fennobex.ottvs.OTTVS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.LocalServerRule
import testing.idleMainLooperFor
import testing.idleMainLooperUntil
import testing.shownTexts

/** The TV app from its start, LeanbackMainActivity, against the local API server. */
@RunWith(RobolectricTestRunner::class)
class LeanbackMainActivityTest {
    /**
     * One local server per test, provided by the same rule as the sign-in tests.
     */
    @get:Rule
    val local = LocalServerRule()

    @Before
    fun freshProcess() {
        // This static flag outlives a single test, so it is reset here. Otherwise every test after
        // the first would start as if the launch sign-in had already been tried.
        Application.hasAttemptedLogin = false
    }

    /**
     * setup() takes the activity through create, start and resume, so it is on screen when
     * returned.
     */
    private fun start() = Robolectric.buildActivity(LeanbackMainActivity::class.java).setup().get()

    /**
     * The fragment now in R.id.container, which tells which screen is showing.
     */
    private fun LeanbackMainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)


    /**
     * True only when every given text appears somewhere under R.id.container, so one wait can
     * cover several sections at once.
     */
    private fun LeanbackMainActivity.shows(vararg text: String) = shownTexts(findViewById(R.id.container)).containsAll(text.toList())

    @Test
    fun startSignsInWithTheStoredLoginAndShowsTheHomeSections() {
        val crypto = EncriptaCrypto()
        // Writes the login in the same encrypted-hex form as
        // ApplicationSignInTest.storeCredentials, but inline.
        RuntimeEnvironment.getApplication().getSharedPreferences("credentials.storage", Context.MODE_PRIVATE).edit()
            .putString("username", crypto.byteArrayToHex(crypto.encrypt("ana@example.com")))
            .putString("password", crypto.byteArrayToHex(crypto.encrypt("senha123")))
            .commit()

        val tv = start()
        // Waits until the stored login has produced user 1001 and both home sections have loaded.
        idleMainLooperUntil { OTTVS.currentUserId == 1001 && tv.shows("Filmes", "Em alta") }

        assertTrue(tv.screen() is AppHorizontalListFragment)
        assertEquals(View.VISIBLE, tv.findViewById<View>(R.id.logoImageView).visibility)
    }

    @Test
    fun menuItemsOpenHomeSearchMyMoviesAndMore() {
        // Signs in through the rule before the activity starts.
        local.signIn("carla@example.com", "senha789")
        val tv = start()
        idleMainLooperUntil { tv.shows("Filmes") }

        // Opens the menu from leftButton, checks its four entries in order, taps the given index
        // and waits for the dialog to close, so the next call gets a fresh dialog.
        fun choose(index: Int) {
            tv.findViewById<View>(R.id.leftButton).performClick()
            val menu = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(listOf("Início", "Busca", "Meus Filmes", "Mais"),
                (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() })
            // No row view is passed; the index serves as both position and id.
            menu.listView.performItemClick(null, index, index.toLong())
            idleMainLooperUntil { !menu.isShowing }
        }

        // Index 1 is Busca, which shows the vertical media list under a matching title.
        choose(1)
        idleMainLooperUntil { tv.screen() is AppVerticalMediaListFragment }
        assertEquals("Busca", tv.supportActionBar!!.title)

        choose(2)
        // Index 2 shows the history list; the test waits for one of its titles to appear.
        idleMainLooperUntil { tv.screen() is HistoryListFragment && tv.shows("Último Trem") }
        assertEquals("Meus Filmes", tv.supportActionBar!!.title)

        choose(3)
        idleMainLooperUntil { tv.screen() is MoreFragment }
        assertEquals("Mais", tv.supportActionBar!!.title)

        // Index 0 returns home, and the test waits for its sections.
        choose(0)
        idleMainLooperUntil { tv.screen() is AppHorizontalListFragment && tv.shows("Filmes") }
    }

    @Test
    fun aTitleOpensItsDetailAndPlays() {
        local.signIn("ana@example.com", "senha123")
        val tv = start()

        // Home fills its rows asynchronously, so each pass re-scans the cells until one is bound
        // to media 101.
        var cell: MediaRecyclerViewItemViewHolder? = null
        idleMainLooperUntil {
            val home = tv.screen() as? AppHorizontalListFragment
            cell = home?.view?.let { cells(it) }?.firstOrNull { it.mediaViewModel?.id == 101 }
            cell != null
        }
        cell!!.itemView.performClick()

        var header: MediaDetailHeaderRecyclerViewItemViewHolder? = null
        idleMainLooperUntil {
            val detail = tv.screen() as? AppMediaDetailFragment
            // The header is the detail list's first item, and the loop waits until it is bound to
            // media 101.
            header = detail?.recyclerView?.findViewHolderForAdapterPosition(0) as? MediaDetailHeaderRecyclerViewItemViewHolder
            header?.mediaDetailViewModel?.id == 101
        }
        assertEquals("O Farol", header!!.titleTxt!!.text.toString())
        header!!.subscribeButton!!.performClick()

        // The shadow records the started Intent instead of launching it, and nextStartedActivity
        // hands it over.
        val player = shadowOf(tv).nextStartedActivity
        assertEquals(AppMoviePlayerActivity::class.java.name, player.component!!.className)
        // targetId travels as the String "101", not as an Int.
        assertEquals("101", player.getStringExtra("targetId"))
    }

    /**
     * Collects media cells from a view tree. A RecyclerView's children yield their view holders
     * and are searched again, so holders in nested lists are found too. Other ViewGroups are only
     * searched, and leaves give nothing. RecyclerView is tested first because it is also a
     * ViewGroup, and the ViewGroup branch would skip its holders.
     */
    private fun cells(view: View): List<MediaRecyclerViewItemViewHolder> = when (view) {
        is RecyclerView -> (0 until view.childCount).flatMap { i ->
            val child = view.getChildAt(i)
            listOfNotNull(view.getChildViewHolder(child) as? MediaRecyclerViewItemViewHolder) + cells(child)
        }
        is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun userIconOpensSignInWhenSignedOutAndTheAccountMenuWhenSignedIn() {
        val tv = start()
        idleMainLooperUntil { tv.shows("Filmes") }

        // While signed out, the user button opens sign-in.
        tv.findViewById<View>(R.id.rightButton).performClick()
        idleMainLooperUntil { tv.screen() is SignInFragment }

        // Back returns home. After signing in, the same button opens the account menu, so the
        // choice is made at each tap.
        tv.onBackPressed()
        idleMainLooperUntil { tv.screen() is AppHorizontalListFragment }
        local.signIn("ana@example.com", "senha123")
        tv.findViewById<View>(R.id.rightButton).performClick()
        idleMainLooperUntil { tv.screen() is AccountMenuFragment }
    }

    @Test
    fun recreationKeepsTheScreenTheUserIsOn() {
        local.signIn("carla@example.com", "senha789")
        // Kept as a controller so recreate() can be called on this same activity.
        val controller = Robolectric.buildActivity(LeanbackMainActivity::class.java).setup()
        idleMainLooperUntil { controller.get().shows("Filmes") }
        controller.get().findViewById<View>(R.id.leftButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idleMainLooperUntil { controller.get().screen() is AppVerticalMediaListFragment }

        // recreate() destroys the activity and builds a new one from its saved state, and the
        // screen and title must survive.
        val tv = controller.recreate().get()
        idleMainLooperUntil { true }
        assertTrue(tv.screen() is AppVerticalMediaListFragment)
        assertEquals("Busca", tv.supportActionBar!!.title)
    }

    @Test
    fun anActivityRecreatedWhileSigningInShowsHome() {
        storeCredentials("ana@example.com", "senha123")
        // create() alone starts the stored-credential sign-in, and recreate() then replaces the
        // activity while that sign-in is still running.
        val tv = Robolectric.buildActivity(LeanbackMainActivity::class.java).create().recreate().get()
        // Waits until the server has recorded the domain join for user 1001.
        idleMainLooperUntil { local.server.joinedDevices(1001).isNotEmpty() }
        // the join's answer, which ends the sign-in, arrives meanwhile
        idleMainLooperFor(1_000)
        // The new activity, not the destroyed one, must end up showing home.
        idleMainLooperUntil { tv.shows("Filmes") }
    }

    @Test
    fun backWhileSigningInLeavesTheApp() {
        storeCredentials("ana@example.com", "senha123")
        // Only create() runs here, so the activity is still signing in when back is pressed.
        val tv = Robolectric.buildActivity(LeanbackMainActivity::class.java).create().get()
        tv.onBackPressed()
        // Back at this point finishes the activity instead of waiting for the sign-in.
        assertTrue(tv.isFinishing)
    }
}
