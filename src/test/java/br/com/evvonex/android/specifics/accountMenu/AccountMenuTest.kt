/*
 * Tests the account menu by storing credentials before launch, waiting for the home list, and
 * opening the menu from the user icon. One test checks the menu's titles in order and opens each
 * entry, going back to the menu between them. The other signs out, then checks that the stored
 * credentials and the current user are gone and that the user icon now leads to sign-in.
 */
package br.com.evvonex.android.specifics.accountMenu

import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.specifics.awaitScreen
import br.com.evvonex.android.specifics.historyList.HistoryListFragment
import br.com.evvonex.android.specifics.launchApp
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import br.com.evvonex.android.specifics.menuTitles
import br.com.evvonex.android.specifics.myLists.MyListsFragment
import br.com.evvonex.android.specifics.registration.EditRegistrationFragment
import br.com.evvonex.android.specifics.signIn.SignInFragment
import br.com.evvonex.android.specifics.storeCredentials
import br.com.evvonex.android.specifics.storedCredentials
import br.com.evvonex.android.specifics.tapMenu
import br.com.evvonex.android.specifics.tapUserIcon
import com.fennobex.ottvs.OTTVS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule

/** The account menu, from the user icon once signed in, and its sign-out. */
@RunWith(RobolectricTestRunner::class)
class AccountMenuTest {
    /**
     * JUnit reads rules through getters, hence the get: target; the rule serves the local server
     * for each test.
     */
    @get:Rule
    val local = LocalServerRule()

    private fun openMenu(): Pair<MainActivity, AccountMenuFragment> {
        // Credentials are written before launch so the app finds them at start and signs in.
        storeCredentials("ana@example.com", "senha123")
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()
        app.tapUserIcon()
        // The fragment type for awaitScreen is inferred from the pair's declared second type.
        return app to app.awaitScreen()
    }

    @Test
    fun itsItemsOpenRegistrationMyListsAndHistory() {
        val (app, menu) = openMenu()
        assertEquals(listOf("Minha Conta", "Dados de cadastro", "Minhas Listas", "Histórico", "Desconectar"), menu.menuTitles())

        menu.tapMenu("Dados de cadastro")
        app.awaitScreen<EditRegistrationFragment>()
        app.onBackPressed()
        // The menu is looked up again rather than reusing menu, because tapMenu works on the
        // fragment now on top and needs its current view.
        app.awaitScreen<AccountMenuFragment>().tapMenu("Minhas Listas")
        app.awaitScreen<MyListsFragment>()
        app.onBackPressed()
        app.awaitScreen<AccountMenuFragment>().tapMenu("Histórico")
        app.awaitScreen<HistoryListFragment>()
    }

    @Test
    fun signOutRemovesTheCredentialsAndLeavesASignedOutToolbar() {
        val (app, menu) = openMenu()

        menu.tapMenu("Desconectar")

        app.awaitScreen<AppHorizontalListFragment>()
        // Sign-out must clear both the stored pair and the in-memory user; the icon tap below then
        // proves the toolbar treats the app as signed out.
        assertNull(storedCredentials())
        assertNull(OTTVS.currentUser)
        app.tapUserIcon()
        app.awaitScreen<SignInFragment>()
    }
}
