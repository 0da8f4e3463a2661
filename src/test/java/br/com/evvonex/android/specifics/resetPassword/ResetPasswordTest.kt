/*
 * Checks the password reset request from its two entry points against the local server. Without
 * stored credentials, the user icon leads to the sign-in screen, whose link opens the reset form.
 * With stored credentials, it leads to the account menu, and the registration screen's third tab
 * holds a reset button for the signed-in user. Each outcome is read from the toast the tap
 * produces.
 */
package br.com.evvonex.android.specifics.resetPassword

import br.com.evvonex.android.R
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.specifics.accountMenu.AccountMenuFragment
import br.com.evvonex.android.specifics.awaitScreen
import br.com.evvonex.android.specifics.launchApp
import br.com.evvonex.android.specifics.registration.EditRegistrationFragment
import br.com.evvonex.android.specifics.registration.securitySettings.SecuritySettingsFragment
import br.com.evvonex.android.specifics.signIn.SignInFragment
import br.com.evvonex.android.specifics.storeCredentials
import br.com.evvonex.android.specifics.tap
import br.com.evvonex.android.specifics.tapMenu
import br.com.evvonex.android.specifics.tapUserIcon
import br.com.evvonex.android.specifics.toastOf
import br.com.evvonex.android.specifics.type
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.idleMainLooperUntil

/** The password reset e-mail: from the sign-in screen, and from the registration's security tab. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest {
    @get:Rule
    val local = LocalServerRule()

    @Test
    fun fromSignInAKnownEmailIsConfirmedAndAnUnknownOneRefused() {
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()
        app.tapUserIcon()
        app.awaitScreen<SignInFragment>().tap(R.id.passwordResetTxt)
        val reset = app.awaitScreen<ResetPasswordFragment>()

        reset.type(R.id.emailEditText, "ninguem@example.com")
        // The same form is used for both requests: an address the server doesn't know is refused
        // first, and then a known one is accepted.
        assertEquals("E-mail não cadastrado.", toastOf { reset.tap(R.id.resetPasswordBtn) })

        reset.type(R.id.emailEditText, "ana@example.com")
        // The confirmation names the address that was typed.
        assertEquals(
            "Enviamos para ana@example.com um e-mail com as instruções para criar uma nova senha.",
            toastOf { reset.tap(R.id.resetPasswordBtn) }
        )
    }

    @Test
    fun fromTheSecurityTabTheSignedInUserIsSentTheEmail() {
        storeCredentials("ana@example.com", "senha123")
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()
        app.tapUserIcon()
        app.awaitScreen<AccountMenuFragment>().tapMenu("Dados de cadastro")
        val registration = app.awaitScreen<EditRegistrationFragment>()
        val tabs = registration.requireView().findViewById<TabLayout>(R.id.registrationTabLayout)
        // Index 2 is the security tab. The poll waits until the container holds a
        // SecuritySettingsFragment with its view, since the previous tab may still be there.
        tabs.getTabAt(2)!!.select()
        idleMainLooperUntil { (registration.childFragmentManager.findFragmentById(R.id.tabContainer) as? SecuritySettingsFragment)?.view != null }
        val security = registration.childFragmentManager.findFragmentById(R.id.tabContainer) as SecuritySettingsFragment

        // No e-mail is typed on this path; the request is made for the account signed in from the
        // stored credentials.
        assertEquals("Verifique seu e-mail", toastOf { security.tap(R.id.resetPasswordBtn) })
    }
}
