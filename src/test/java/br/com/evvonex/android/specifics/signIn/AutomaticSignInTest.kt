/*
 * Covers the sign-in at launch from stored credentials. Success yields user 1002 and a domain join
 * that the local server records. A refusal clears the credentials and shows a toast. Two tests
 * build MainActivity by hand, to recreate it during the sign-in or to send it to the background
 * before the answer arrives.
 */
package br.com.evvonex.android.specifics.signIn

import android.os.Bundle
import br.com.evvonex.android.Application
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.specifics.awaitScreen
import br.com.evvonex.android.specifics.launchApp
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import br.com.evvonex.android.specifics.storeCredentials
import br.com.evvonex.android.specifics.storedCredentials
import br.com.evvonex.android.specifics.toastOf
import com.fennobex.ottvs.OTTVS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.idleMainLooperFor
import testing.idleMainLooperUntil

/** The sign-in at start from the credentials stored by an earlier sign-in. */
@RunWith(RobolectricTestRunner::class)
class AutomaticSignInTest {
    @get:Rule
    val local = LocalServerRule()

    @Test
    fun storedCredentialsSignInAndJoinTheDomainAtStart() {
        storeCredentials("bruno@example.com", "senha456")

        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()

        assertEquals(1002, OTTVS.currentUserId)
        // The join is a separate later request, so the test polls the server until device ids are
        // recorded for user 1002.
        idleMainLooperUntil { local.server.joinedDevices(1002).isNotEmpty() }
    }

    @Test
    fun refusedStoredCredentialsAreRemovedWithAToast() {
        storeCredentials("bruno@example.com", "antiga")

        // Declared lateinit because the activity is assigned inside the block whose toast is
        // captured.
        lateinit var app: MainActivity
        assertEquals("Usuário ou senha inválida.", toastOf { app = launchApp() })

        assertNull(storedCredentials())
        assertNull(OTTVS.currentUser)
        // hasShownHome staying false shows that the refused start never reached the home screen.
        assertFalse(app.viewModel.hasShownHome)
    }

    @Test
    fun anActivityRotatedWhileSigningInShowsHome() {
        storeCredentials("bruno@example.com", "senha456")
        // Cleared before the activity is built by hand, so this launch starts with the flag false.
        Application.hasAttemptedLogin = false

        // recreate() runs right after create(), before the sign-in has answered, so home must
        // appear on the new instance.
        val app = Robolectric.buildActivity(MainActivity::class.java).create().recreate().get()
        app.awaitScreen<AppHorizontalListFragment>()
        assertEquals(1002, OTTVS.currentUserId)
    }

    @Test
    fun aSignInEndingInTheBackgroundShowsHomeOnReturn() {
        storeCredentials("bruno@example.com", "senha456")
        Application.hasAttemptedLogin = false

        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
        // The activity is paused and stopped, and its state is saved, before the join completes.
        // Home must still appear after the restart and resume.
        controller.pause().stop().saveInstanceState(Bundle())
        idleMainLooperUntil { local.server.joinedDevices(1002).isNotEmpty() }
        // the join's answer, which ends the sign-in, arrives meanwhile
        idleMainLooperFor(1_000)

        controller.restart().resume().get().awaitScreen<AppHorizontalListFragment>()
    }
}
