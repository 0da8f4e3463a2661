/*
 * Drives sign-up end to end under Robolectric against the local server that the rule provides.
 * openSignUp launches the app, waits for the home list, opens sign-in through the user icon and
 * follows its sign-up link. Each form step is reached through awaitStep, which polls the form's
 * RecyclerView until its first adapter position holds the expected holder type, so the fill
 * helpers must run in step order. The tests read the outcome through the signed-in user on OTTVS,
 * the stored credentials and the server's joined devices.
 */
package br.com.evvonex.android.specifics.signUp

import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.specifics.awaitScreen
import br.com.evvonex.android.specifics.launchApp
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import br.com.evvonex.android.specifics.signIn.SignInFragment
import br.com.evvonex.android.specifics.signUp.steps.FirstStepViewHolder
import br.com.evvonex.android.specifics.signUp.steps.SecondStepViewHolder
import br.com.evvonex.android.specifics.signUp.steps.ThirdStepViewHolder
import br.com.evvonex.android.specifics.storedCredentials
import br.com.evvonex.android.specifics.tap
import br.com.evvonex.android.specifics.tapUserIcon
import br.com.evvonex.android.specifics.toastOf
import br.com.evvonex.android.specifics.type
import com.fennobex.ottvs.OTTVS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.idleMainLooperUntil

/** Sign up in three steps, from the sign-in screen. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    /**
     * The rule provides the local server the app signs up against, and its recorded state is read
     * back through local.server.
     */
    @get:Rule
    val local = LocalServerRule()

    /**
     * Returns both values because the tests need the activity for back presses and screen checks,
     * and the fragment for filling the form.
     */
    private fun openSignUp(): Pair<MainActivity, SignUpFragment> {
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()
        app.tapUserIcon()
        app.awaitScreen<SignInFragment>().tap(R.id.signUpTextView)
        // awaitScreen takes SignUpFragment here from the declared return type.
        return app to app.awaitScreen()
    }

    /** The step the form shows now, once it is laid out. */
    private inline fun <reified T : RecyclerView.ViewHolder> SignUpFragment.awaitStep(): T {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Position 0 is always read, so the step on show is expected at the first adapter
        // position. Waiting on the holder type, not just a non-null holder, keeps a caller from
        // reading the previous step's holder while the form moves on.
        idleMainLooperUntil { list.findViewHolderForAdapterPosition(0) is T }
        return list.findViewHolderForAdapterPosition(0) as T
    }

    /**
     * The email and the password are typed into both their own field and their confirmation field,
     * so the pairs always match. The default name has two words.
     */
    private fun SignUpFragment.fillFirstStep(email: String, name: String = "Davi Rocha") {
        val step = awaitStep<FirstStepViewHolder>().itemView
        step.type(R.id.emailTextInputLayout, email)
        step.type(R.id.emailConfirmationTextInputLayout, email)
        step.type(R.id.passwordTextInputLayout, "segredo1")
        step.type(R.id.passwordConfirmationTextInputLayout, "segredo1")
        step.type(R.id.userNameTextInputLayout, name)
        step.tap(R.id.buttonNextStep)
    }

    private fun SignUpFragment.fillSecondAndThirdSteps() {
        val second = awaitStep<SecondStepViewHolder>().itemView
        // The phone number has eleven digits. The first test expects the first two to become the
        // area code, 31, and the remaining nine to become the number, 987651234.
        second.type(R.id.phoneNumberTextInputLayout, "31987651234")
        second.tap(R.id.buttonNextStep)
        val third = awaitStep<ThirdStepViewHolder>().itemView
        // The gender is chosen by checking the radio button directly, and the first test expects
        // it to be stored as M.
        third.findViewById<RadioButton>(R.id.radioButtonMale).isChecked = true
        third.tap(R.id.buttonNextStep)
    }

    @Test
    fun threeStepsWithBackGoingOneStepBackThenSignedInAtTheRoot() {
        val (app, signUp) = openSignUp()

        signUp.fillFirstStep("davi@example.com")
        signUp.awaitStep<SecondStepViewHolder>()
        // Back from the second step returns to the first step instead of leaving sign-up, so the
        // same fragment is filled again from the start.
        app.onBackPressed()
        signUp.fillFirstStep("davi@example.com")
        signUp.fillSecondAndThirdSteps()

        // Success needs both a signed-in user with this email and an empty back stack, so sign-up
        // ends on the root screen with nothing left to go back to.
        idleMainLooperUntil { OTTVS.currentUser?.email == "davi@example.com" && app.supportFragmentManager.backStackEntryCount == 0 }
        assertTrue(app.awaitScreen<AppHorizontalListFragment>().isAdded)
        // The email and password typed in the first step are the credentials that get stored.
        assertEquals("davi@example.com" to "segredo1", storedCredentials())
        val user = OTTVS.currentUser!!
        assertEquals(listOf("Davi", "Rocha", "M", "31", "987651234"),
            listOf(user.firstName, user.lastName, user.gender, "${user.phoneCelularAreaCode}", user.phoneCelularNumber))
        // Waits until the server lists a joined device for the new user, so finishing sign-up also
        // registers this device.
        idleMainLooperUntil { local.server.joinedDevices(user.id).isNotEmpty() }
    }

    @Test
    fun aNameOfThreeWordsAndStraySpacesKeepsTheWholeLastName() {
        val (_, signUp) = openSignUp()

        // The name has a double space between its first two words and a trailing space. The first
        // word must become the first name, and the other two, single-spaced and trimmed, the last
        // name.
        signUp.fillFirstStep("davi@example.com", "Davi  Rocha Lima ")
        signUp.fillSecondAndThirdSteps()

        idleMainLooperUntil { OTTVS.currentUser?.email == "davi@example.com" }
        assertEquals("Davi" to "Rocha Lima", OTTVS.currentUser!!.let { it.firstName to it.lastName })
    }

    @Test
    fun aPhoneOfOneDigitIsRefused() {
        val (_, signUp) = openSignUp()

        signUp.fillFirstStep("davi@example.com")
        val second = signUp.awaitStep<SecondStepViewHolder>().itemView
        // A single digit is too short, and tapping next shows the invalid-phone toast.
        second.type(R.id.phoneNumberTextInputLayout, "3")
        assertEquals("Telefone inválido", toastOf { second.tap(R.id.buttonNextStep) })
    }

    @Test
    fun aTakenEmailIsRefused() {
        val (app, signUp) = openSignUp()

        // This email is already registered on the local server, so the submit on the third step is
        // refused with the toast below.
        signUp.fillFirstStep("ana@example.com")
        assertEquals("Este e-mail já está cadastrado.", toastOf { signUp.fillSecondAndThirdSteps() })

        // On refusal the same fragment instance stays on screen and no user is signed in.
        assertTrue(app.awaitScreen<SignUpFragment>() === signUp)
        assertEquals(null, OTTVS.currentUser)
    }
}
