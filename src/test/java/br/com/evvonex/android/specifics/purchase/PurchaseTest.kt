/*
 * Tests renting and buying from a title's detail as a signed-in user. open shows a detail by id,
 * and choose taps rent or buy and waits for the purchase screen to fill in the title. The card and
 * gift-code screens return to that same purchase fragment, which is compared by identity. Payment
 * outcomes follow local.server.paymentsApproved, and the last test sends the purchase request to a
 * separate MockWebServer to read its body.
 */
package br.com.evvonex.android.specifics.purchase

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import br.com.evvonex.android.Application
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.creditCard.AppCreditCardFragment
import br.com.evvonex.android.modules.giftCode.AppGiftCodeFragment
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.modules.mediaDetail.AppMediaDetailFragment
import br.com.evvonex.android.modules.purchaseItem.AppPurchaseItemFragment
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import com.fennobex.creditCard.CreditCardModels
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewHolder
import com.fennobex.ottvs.OTTVS
import com.fennobex.purchaseItem.PurchaseItemWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.LocalServerRule
import testing.idleMainLooperUntil
import testing.shownTexts

/** Renting and buying a title from its detail in the phone app, against the local server. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @get:Rule
    val local = LocalServerRule()

    private lateinit var activity: MainActivity

    private val top get() = activity.supportFragmentManager.findFragmentById(R.id.container)

    @Before
    fun signedInAtHome() {
        // The flag is reset and the server signs the user in before the activity is built, so the
        // app starts signed in.
        Application.hasAttemptedLogin = false
        local.signIn("ana@example.com", "senha123")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMainLooperUntil { top is AppHorizontalListFragment }
    }


    /**
     * Collects every EditText under view, depth-first in child order.
     */
    private fun edits(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The header of the detail on screen, once it shows the title. */
    private fun header(mediaId: Int): MediaDetailHeaderRecyclerViewItemViewHolder {
        // A var outside the poll keeps the last holder read. The poll ends only when that holder
        // shows mediaId, so the !! below cannot fail.
        var header: MediaDetailHeaderRecyclerViewItemViewHolder? = null
        idleMainLooperUntil {
            header = (top as? AppMediaDetailFragment)?.recyclerView?.findViewHolderForAdapterPosition(0) as? MediaDetailHeaderRecyclerViewItemViewHolder
            header?.mediaDetailViewModel?.id == mediaId
        }
        return header!!
    }

    /** The rent (or buy) button of the detail on screen: the purchase screen once it shows the title. */
    private fun choose(mediaId: Int, rent: Boolean): AppPurchaseItemFragment {
        val header = header(mediaId)
        (if (rent) header.rentButton else header.purchaseButton)!!.performClick()
        // The purchase screen counts as ready once titleTxt has text, not as soon as it is on top.
        idleMainLooperUntil { (top as? AppPurchaseItemFragment)?.titleTxt?.text?.isNotEmpty() == true }
        return top as AppPurchaseItemFragment
    }

    private fun open(mediaId: Int, rent: Boolean): AppPurchaseItemFragment {
        activity.showMediaDetail(mediaId)
        return choose(mediaId, rent)
    }

    private inline fun <reified T> screen(): T {
        // Waits for both the type and the view, so callers can touch the screen's fields at once.
        idleMainLooperUntil { top is T && top?.view != null }
        return top as T
    }

    /**
     * Fills number, holder, expiry and security code in that order, through each layout's edit
     * text.
     */
    private fun AppCreditCardFragment.type(number: String, holder: String, expiry: String, securityCode: String) {
        cardNumberTextInputLayout!!.editText!!.setText(number)
        cardHolderTextInputLayout!!.editText!!.setText(holder)
        cardExpirationDateTextInputLayout!!.editText!!.setText(expiry)
        cardSecurityCodeTextInputLayout!!.editText!!.setText(securityCode)
    }

    /** The alert dialog on screen that shows text. */
    /** Types [code] on the gift code screen, confirms it when the lookup allows, and waits for [purchase] to show it. */
    private fun AppGiftCodeFragment.applyTo(purchase: AppPurchaseItemFragment, code: String) {
        giftCodeNumberEdt!!.setText(code)
        // Confirm is enabled only after the code's lookup accepts it.
        idleMainLooperUntil { confirmBtn!!.isEnabled }
        confirmBtn!!.performClick()
        // Waits for this same purchase fragment to be on top again and to show the applied code.
        idleMainLooperUntil { top === purchase && "Gift Code: $code" in shownTexts(purchase.requireView()) }
    }

    private fun dialogWith(text: String): AlertDialog {
        // Waits for the newest dialog that is an AlertDialog, on screen and showing text. An older
        // dialog that is still showing does not count if a newer dialog exists.
        idleMainLooperUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && text in shownTexts(it.window!!.decorView) } == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun rentAndBuyOpenThePurchaseScreenWithTheTitleAndItsPrice() {
        val rent = open(104, rent = true)
        // Rent shows the title, the rental price and the option to add a card; the action bar
        // reads "Aluguel".
        idleMainLooperUntil { shownTexts(rent.requireView()).containsAll(listOf("Último Trem", "R$ 9,90", "Adicionar cartão")) }
        assertEquals("Aluguel", activity.supportActionBar!!.title)

        activity.onBackPressed()
        // After back, the detail's header is looked up again before tapping buy.
        val buy = choose(104, rent = false)
        idleMainLooperUntil { shownTexts(buy.requireView()).containsAll(listOf("Último Trem", "R$ 29,90")) }
        assertEquals("Compra", activity.supportActionBar!!.title)
    }

    @Test
    fun aCardShowsItsIssuerAndBrandAndAnIncompleteOneIsRefused() {
        val purchase = open(104, rent = true)
        purchase.addCreditCardButton!!.performClick()
        val card = screen<AppCreditCardFragment>()

        // The number is shown grouped in fours, the issuer colour goes to both the logo and the
        // card tint, and the brand logo gets a fixed colour.
        card.type("4111111111111111", "ANA SOUZA", "1230", "123")
        assertEquals("4111 1111 1111 1111", card.cardNumberTextView!!.text.toString())
        assertEquals(activity.getColor(R.color.bb_yellow), (card.cardBankLogoImageView!!.drawable as ColorDrawable).color)
        assertEquals(activity.getColor(R.color.bb_yellow), card.cardTemplateImageView!!.imageTintList!!.defaultColor)
        assertEquals(0xFF1A1F71.toInt(), (card.cardBrandImageView!!.drawable as ColorDrawable).color)
        card.confirmBtn!!.performClick()
        // Expiry "1230" is refused with this error, and the card screen stays on top.
        assertEquals("Preencha a validade", card.cardExpirationDateTextInputLayout!!.error)
        assertEquals(card, top)

        // Expiry "122030" is accepted, and the purchase screen then shows the card by its last
        // four digits.
        card.type("4111111111111111", "ANA SOUZA", "122030", "123")
        card.confirmBtn!!.performClick()
        idleMainLooperUntil { top === purchase && purchase.creditCardOnFileTxt?.text == "Cartão 1111" }
    }

    @Test
    fun aGiftCodeIsLookedUpWhileTypingAndAnUnknownOneIsRefused() {
        val purchase = open(104, rent = false)
        purchase.addGiftCodeBtn!!.performClick()
        val gift = screen<AppGiftCodeFragment>()

        gift.giftCodeNumberEdt!!.setText("NAOEXISTE")
        // The lookup runs while typing, with no confirm tap; an unknown code shows this message
        // and leaves confirm disabled.
        idleMainLooperUntil { gift.responseMessage!!.text == "Código inválido." }
        assertFalse(gift.confirmBtn!!.isEnabled)

        gift.applyTo(purchase, "PRESENTE10")
    }

    @Test
    fun aRemovedGiftCodeStaysRemovedAfterTheCardScreen() {
        val purchase = open(104, rent = false)
        purchase.addGiftCodeBtn!!.performClick()
        val gift = screen<AppGiftCodeFragment>()
        gift.applyTo(purchase, "PRESENTE10")

        // Removing the code and then visiting the card screen must not bring the code back, on
        // screen or in the view model.
        purchase.removeGiftCardImg!!.performClick()
        purchase.addCreditCardButton!!.performClick()
        screen<AppCreditCardFragment>()
        activity.onBackPressed()
        idleMainLooperUntil { top === purchase && purchase.view != null }
        assertFalse("Gift Code: PRESENTE10" in shownTexts(purchase.requireView()))
        assertNull(purchase.viewModel.giftCode)
    }

    @Test
    fun theStandInRefusesUnpaidAndAPaidPurchaseIsConcluded() {
        val purchase = open(104, rent = true)
        purchase.addCreditCardButton!!.performClick()
        screen<AppCreditCardFragment>().apply {
            type("4111111111111111", "ANA SOUZA", "122030", "123")
            confirmBtn!!.performClick()
        }
        idleMainLooperUntil { top === purchase && purchase.creditCardOnFileTxt?.isShown == true }

        // While paymentsApproved is false, confirming shows this toast and hides the loading
        // layout again.
        purchase.confirmTxt!!.performClick()
        idleMainLooperUntil { ShadowToast.getTextOfLatestToast() == "Pagamento não aprovado." }
        assertEquals(View.GONE, purchase.loadingLayout!!.visibility)

        local.server.paymentsApproved = true
        purchase.confirmTxt!!.performClick()
        // Once payments are approved, the same confirm ends in the concluded dialog, and its
        // positive button returns to the detail.
        dialogWith("Transação concluída").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMainLooperUntil { top is AppMediaDetailFragment }
    }

    @Test
    fun theCardOnFileIsShownAndAsksForItsCvv() {
        local.server.paymentsApproved = true
        // A paid purchase made through the worker first leaves a card on file. blockingFirst holds
        // the test until that request answers.
        PurchaseItemWorker().performPurchase(1001, 104, 2, null,
            CreditCardModels.CreditCardModel("4111111111111111", "ANA SOUZA", 12, 2030, "123")).blockingFirst()

        // Another title, 106, now offers the card on file without a card screen.
        val purchase = open(106, rent = true)
        idleMainLooperUntil { purchase.creditCardOnFileTxt?.isShown == true }
        assertEquals("Cartão 1111", purchase.creditCardOnFileTxt!!.text.toString())

        purchase.confirmTxt!!.performClick()
        // Confirming with a card on file asks for its CVV in a dialog that names the masked
        // number; the dialog holds exactly one EditText.
        val cvv = dialogWith("Informe o CVV do cartão **** **** **** 1111")
        edits(cvv.window!!.decorView).single().setText("123")
        cvv.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        dialogWith("Transação concluída")
    }

    @Test
    fun theCvvOfTheCardOnFileGoesAsTyped() {
        local.server.paymentsApproved = true
        PurchaseItemWorker().performPurchase(1001, 104, 2, null,
            CreditCardModels.CreditCardModel("4111111111111111", "ANA SOUZA", 12, 2030, "123")).blockingFirst()
        val billing = MockWebServer()
        // The queued answer has Result 0 and an OrderId, which the app treats as concluded.
        billing.enqueue(MockResponse().setBody("""{"PurchaseItemResult":{"Result":0,"OrderId":7}}"""))
        // The override sends only the purchase request to this server; every other route still
        // goes to the local server.
        OTTVS.routeOverrides["/PurchaseItem"] = billing.url("/PurchaseItem").toString()

        val purchase = open(106, rent = true)
        idleMainLooperUntil { purchase.creditCardOnFileTxt?.isShown == true }
        purchase.confirmTxt!!.performClick()
        val cvv = dialogWith("Informe o CVV do cartão **** **** **** 1111")
        edits(cvv.window!!.decorView).single().setText("012")
        cvv.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        dialogWith("Transação concluída")
        // The CVV "012" must arrive with its leading zero, as typed.
        assertTrue(billing.takeRequest().body.readUtf8().contains(""""SecurityCode":"012""""))
        billing.shutdown()
    }
}
