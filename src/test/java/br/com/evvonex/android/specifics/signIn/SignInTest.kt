/*
 * Signs in through the form that the user icon opens, against the local server. A right password
 * must return home as user 1001, store the typed pair and record the device's join. A wrong or
 * empty password must show the same refusal toast and leave the sign-in screen on top. In that
 * case no user is signed in and nothing is stored.
 */
package br.com.evvonex.android.specifics.signIn

import br.com.evvonex.android.R
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.specifics.awaitScreen
import br.com.evvonex.android.specifics.launchApp
import br.com.evvonex.android.specifics.storedCredentials
import br.com.evvonex.android.specifics.tap
import br.com.evvonex.android.specifics.tapUserIcon
import br.com.evvonex.android.specifics.toastOf
import br.com.evvonex.android.specifics.topScreen
import br.com.evvonex.android.specifics.type
import com.fennobex.ottvs.OTTVS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.idleMainLooperUntil

/** Sign in with e-mail and password, from the toolbar's user icon. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val local = LocalServerRule()

    @Test
    fun rightPasswordStoresTheCredentialsJoinsTheDomainAndShowsHome() {
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()
        app.tapUserIcon()
        val signIn = app.awaitScreen<SignInFragment>()

        // Text is typed against the TextInputLayout ids, not their inner fields.
        signIn.type(R.id.emailTextInputLayout, "ana@example.com")
        signIn.type(R.id.passwordTextInputLayout, "senha123")
        signIn.tap(R.id.signInButton)

        app.awaitScreen<AppHorizontalListFragment>()
        assertEquals(1001, OTTVS.currentUserId)
        assertEquals("ana@example.com" to "senha123", storedCredentials())
        idleMainLooperUntil { local.server.joinedDevices(1001).isNotEmpty() }
        // Exactly one device, with this id, is recorded for the user.
        assertEquals(setOf("a1b2c3d4e5f60718"), local.server.joinedDevices(1001))
    }

    @Test
    fun wrongPasswordOrAnEmptyFieldShowsTheServersRefusal() {
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()
        app.tapUserIcon()
        val signIn = app.awaitScreen<SignInFragment>()

        signIn.type(R.id.emailTextInputLayout, "ana@example.com")
        signIn.type(R.id.passwordTextInputLayout, "errada")
        assertEquals("Usuário ou senha inválida.", toastOf { signIn.tap(R.id.signInButton) })

        // A cleared password gets the same server refusal as a wrong one, not a separate message.
        signIn.type(R.id.passwordTextInputLayout, "")
        assertEquals("Usuário ou senha inválida.", toastOf { signIn.tap(R.id.signInButton) })

        assertTrue(app.topScreen is SignInFragment)
        assertNull(OTTVS.currentUser)
        // Nothing from the failed attempts may be kept: there is no current user and no stored
        // credentials.
        assertNull(storedCredentials())
    }
}
