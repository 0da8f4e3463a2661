/*
 * Drives the registration screen end to end against the local server. Each test signs in from
 * stored credentials, opens the screen from the account menu and waits for the user to load. It
 * then selects a tab and waits for that tab's fragment before typing and tapping. Saves are
 * confirmed by polling OTTVS.currentUser for the new value, not by reading the screen. The first
 * test also signs in again at the end, so the values it checks come back from the server.
 */
package br.com.evvonex.android.specifics.registration

import android.content.DialogInterface
import android.widget.EditText
import androidx.fragment.app.Fragment
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.specifics.accountMenu.AccountMenuFragment
import br.com.evvonex.android.specifics.awaitScreen
import br.com.evvonex.android.specifics.launchApp
import br.com.evvonex.android.specifics.registration.addressInformation.AddressInformationFragment
import br.com.evvonex.android.specifics.registration.personalData.PersonalDataFragment
import br.com.evvonex.android.specifics.registration.securitySettings.SecuritySettingsFragment
import br.com.evvonex.android.specifics.storeCredentials
import br.com.evvonex.android.specifics.tap
import br.com.evvonex.android.specifics.tapMenu
import br.com.evvonex.android.specifics.tapUserIcon
import br.com.evvonex.android.specifics.text
import br.com.evvonex.android.specifics.toastOf
import br.com.evvonex.android.specifics.type
import com.fennobex.ottvs.OTTVS
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testing.LocalServerRule
import testing.firstFuelRequestAnswered
import testing.idleMainLooperUntil

/** The registration data, from the account menu: personal, address and security tabs. */
@RunWith(RobolectricTestRunner::class)
class EditRegistrationTest {
    @get:Rule
    val local = LocalServerRule()

    /**
     * Credentials stored before launch make the app sign in at start, so the user icon opens the
     * account menu rather than the sign-in screen.
     */
    private fun openRegistration(): EditRegistrationFragment {
        storeCredentials("ana@example.com", "senha123")
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()
        app.tapUserIcon()
        app.awaitScreen<AccountMenuFragment>().tapMenu("Dados de cadastro")
        // The screen loads the user again from the server, then shows its tabs anew.
        return app.awaitScreen<EditRegistrationFragment>().also { registration ->
            idleMainLooperUntil { registration.viewModel.user.value != null }
        }
    }

    /** Selects the tab at [index] and waits for its screen. */
    private inline fun <reified T : Fragment> EditRegistrationFragment.showTab(index: Int): T {
        // Tab indexes follow the order used below: 0 is personal data, 1 is address and 2 is
        // security. The !! fails the test at once if the index has no tab.
        requireView().findViewById<TabLayout>(R.id.registrationTabLayout).getTabAt(index)!!.select()
        return awaitTab()
    }

    private inline fun <reified T : Fragment> EditRegistrationFragment.awaitTab(): T {
        // The safe cast keeps polling while the container still holds another tab's fragment.
        // Checking the view waits until the new fragment's view has been created.
        idleMainLooperUntil { (childFragmentManager.findFragmentById(R.id.tabContainer) as? T)?.view != null }
        return childFragmentManager.findFragmentById(R.id.tabContainer) as T
    }

    @Test
    fun showsTheUserAndSavesChangesThatTheNextLoginReturns() {
        val registration = openRegistration()

        val personal = registration.awaitTab<PersonalDataFragment>()
        assertEquals(listOf("Ana Souza", "ana@example.com", "12/05/1990", "(11) 91234-5678"),
            listOf(R.id.nameEdt, R.id.emailEdt, R.id.birthdateEdt, R.id.phoneNumberEdt).map { personal.text(it) })
        // Only digits are typed, and the last assertion shows how they are stored: 01021991
        // becomes 1991-02-01, and 21998887777 becomes area code 21 plus number 998887777.
        personal.type(R.id.birthdateEdt, "01021991")
        personal.type(R.id.phoneNumberEdt, "21998887777")
        personal.tap(R.id.saveBtn)
        // Waits until the signed-in user carries the new number, so the next tab is opened only
        // after the save has been applied.
        idleMainLooperUntil { OTTVS.currentUser?.phoneCelularNumber == "998887777" }

        val address = registration.showTab<AddressInformationFragment>(1)
        assertEquals(listOf("01001-000", "Rua das Flores", "100", "Apto 12", "Centro", "São Paulo", "SP"),
            listOf(R.id.postalCodeEdt, R.id.streetNameEdt, R.id.streetNumberEdt, R.id.complementEdt, R.id.districtEdt, R.id.cityEdt, R.id.stateEdt).map { address.text(it) })
        address.type(R.id.postalCodeEdt, "01310100")
        address.type(R.id.streetNameEdt, "Avenida Paulista")
        address.type(R.id.streetNumberEdt, "1578")
        address.tap(R.id.saveBtn)
        idleMainLooperUntil { OTTVS.currentUser?.address == "Avenida Paulista" }

        // A fresh sign-in reloads the user, so these values show that both tabs' saves were kept.
        // Postcode 01310100 comes back as 01310-100.
        local.signIn("ana@example.com", "senha123")
        val user = OTTVS.currentUser!!
        assertEquals(listOf("1991-02-01T00:00:00", 21, "998887777", "Avenida Paulista", "1578", "01310-100"),
            listOf(user.birthday, user.phoneCelularAreaCode, user.phoneCelularNumber, user.address, user.addressNumber, user.zip))
    }

    @Test
    fun aLastNameHoldingTheFirstNameIsSavedWhole() {
        val personal = openRegistration().awaitTab<PersonalDataFragment>()
        personal.type(R.id.nameEdt, "Ana Luísa Anacleto")
        personal.tap(R.id.saveBtn)
        // Waits for the last name to change from its loaded value. The first word is taken as the
        // first name and the rest is kept whole, even though its last word begins with that first
        // name.
        idleMainLooperUntil { OTTVS.currentUser?.lastName != "Souza" }
        assertEquals("Luísa Anacleto", OTTVS.currentUser!!.lastName)
    }

    @Test
    fun aPartlyTypedBirthdateIsRefused() {
        val personal = openRegistration().awaitTab<PersonalDataFragment>()
        // Four digits fill only part of a day-month-year date, which the save refuses with this
        // toast.
        personal.type(R.id.birthdateEdt, "2105")
        assertEquals("Coloque uma data de nascimento válida", toastOf { personal.tap(R.id.saveBtn) })
    }

    @Test
    fun aSaveTheServerRefusesIsShown() {
        val personal = openRegistration().awaitTab<PersonalDataFragment>()
        // Another account already holds this e-mail, so the refusal shown is the server's own
        // message.
        personal.type(R.id.emailEdt, "bruno@example.com")
        assertEquals("Este e-mail já está cadastrado.", toastOf { personal.tap(R.id.saveBtn) })
    }

    @Test
    fun theSecurityTabSavesTheDocument() {
        val security = openRegistration().showTab<SecuritySettingsFragment>(2)
        security.type(R.id.documentEdt, "52998224725")
        security.tap(R.id.saveBtn)
        // Waits for the document to move off its loaded value. The eleven typed digits come back
        // formatted as 529.982.247-25.
        idleMainLooperUntil { OTTVS.currentUser?.document != "11144477735" }
        assertEquals("529.982.247-25", OTTVS.currentUser!!.document)
    }

    @Test
    fun thePasswordResetAnswerIsShownAfterTheScreenIsLeft() {
        val registration = openRegistration()
        val security = registration.showTab<SecuritySettingsFragment>(2)
        assertEquals("Verifique seu e-mail", toastOf {
            security.tap(R.id.resetPasswordBtn)
            // Leaving the screen right after the tap must not lose the answer, so both steps run
            // inside the same capture.
            registration.requireActivity().onBackPressed()
        })
    }

    @Test
    fun thePostcodeLookupFillsTheAddressOfAKnownPostcodeOnly() {
        val address = openRegistration().showTab<AddressInformationFragment>(1)
        // The lookup runs when the postcode field loses its focus.
        fun lookUp(postcode: String) = firstFuelRequestAnswered {
            address.requireView().findViewById<EditText>(R.id.postalCodeEdt).requestFocus()
            address.type(R.id.postalCodeEdt, postcode)
            address.requireView().findViewById<EditText>(R.id.streetNameEdt).requestFocus()
        }
        val fields = listOf(R.id.postalCodeEdt, R.id.streetNameEdt, R.id.districtEdt, R.id.cityEdt, R.id.stateEdt)

        lookUp("99999999")
        // An unknown postcode opens no dialog and leaves the other fields as loaded. Only the
        // postcode itself is reformatted, from 99999999 to 99999-999.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("99999-999", "Rua das Flores", "Centro", "São Paulo", "SP"), fields.map { address.text(it) })

        lookUp("01310100")
        // A known postcode first offers its address in a dialog, and nothing is filled in until
        // the positive button is pressed.
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Informações do CEP encontradas", shadowOf(offer).title)
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Gives the main looper a turn, so the work queued by the click runs before the fields are
        // read.
        idleMainLooperUntil { true }
        assertEquals(listOf("01310-100", "Avenida Paulista", "Bela Vista", "São Paulo", "SP"), fields.map { address.text(it) })
    }
}
