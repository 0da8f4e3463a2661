package br.com.evvonex.android.specifics.signIn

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
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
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
        idleMainLooperUntil { local.server.joinedDevices(1002).isNotEmpty() }
    }

    @Test
    fun refusedStoredCredentialsAreRemovedWithAToast() {
        storeCredentials("bruno@example.com", "antiga")

        lateinit var app: MainActivity
        assertEquals("Usuário ou senha inválida.", toastOf { app = launchApp() })

        assertNull(storedCredentials())
        assertNull(OTTVS.currentUser)
        assertFalse(app.viewModel.hasShownHome)
    }
}
