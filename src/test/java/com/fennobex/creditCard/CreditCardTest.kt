/*
 * Tests the credit card pieces without inflating a layout. The BIN lookup is checked against the
 * app resources. A CreditCardFragment gets its views built by hand in Form and is attached
 * headless with commitNow. Setting the four fields makes the fragment update its preview text and
 * tint, and a confirm click either marks the first missing field or hands a CreditCardModel to the
 * delegate, which Form collects in received. startManifestProviders runs before every test so the
 * providers the code relies on are started.
 */
package com.fennobex.creditCard

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.startManifestProviders

@RunWith(RobolectricTestRunner::class)
class CreditCardTest {
    @Before
    fun setUp() {
        startManifestProviders()
    }

    @Test
    fun binLookupGivesIssuerAndBrandOfKnownPrefixesOnly() {
        val resources = RuntimeEnvironment.getApplication().resources
        // Gives null when the prefix is unknown or too short. Otherwise it gives the issuer and
        // brand pair, where the brand itself can be null.
        fun lookup(bin: String) = CreditCardBIN.fetchDataForBIN(resources, bin)?.let { it.issuer to it.brand }

        assertEquals(CreditCardBIN.Issuer.BANCO_DO_BRASIL to CreditCardBIN.Brand.VISA, lookup("411111"))
        assertEquals(CreditCardBIN.Issuer.NUBANK to CreditCardBIN.Brand.MASTERCARD, lookup("511111"))
        // a brand the app has no logo for
        assertEquals(CreditCardBIN.Issuer.ITAU to null, lookup("544444"))
        // An unknown six-digit prefix and a four-digit prefix both give no data at all.
        assertNull(lookup("999999"))
        assertNull(lookup("4111"))
    }

    /**
     * The views are assigned inside apply, before the init block attaches the fragment, so they
     * are already in place when its lifecycle runs.
     */
    private class Form(private val screen: FragmentActivity) {
        /**
         * Each field is a TextInputLayout with a TextInputEditText child, so editText is non-null
         * when type() uses it.
         */
        private fun field() = TextInputLayout(screen).apply { addView(TextInputEditText(context)) }
        val received = mutableListOf<CreditCardModels.CreditCardModel>()
        val fragment = CreditCardFragment().apply {
            cardNumberTextInputLayout = field()
            cardHolderTextInputLayout = field()
            cardExpirationDateTextInputLayout = field()
            cardSecurityCodeTextInputLayout = field()
            cardNumberTextView = TextView(screen)
            cardTemplateImageView = ImageView(screen)
            confirmBtn = Button(screen)
            // The delegate only records each model, so the tests can count how many cards reached
            // it and read them.
            delegate = object : CreditCardFragmentDelegate {
                override fun creditCardFragmentDidFinishWithCreditCard(fragment: CreditCardFragment, model: CreditCardModels.CreditCardModel) {
                    received += model
                }
            }
        }

        init {
            // The fragment is added by tag with no container, so it has no view of its own.
            // commitNow runs the transaction synchronously, before the constructor returns.
            screen.supportFragmentManager.beginTransaction().add(fragment, "card").commitNow()
        }

        /**
         * All four fields are set on every call, so passing an empty string clears a field. The
         * preview updates straight after setText, as the tests show.
         */
        fun type(number: String, holder: String, expiration: String, securityCode: String) {
            fragment.cardNumberTextInputLayout!!.editText!!.setText(number)
            fragment.cardHolderTextInputLayout!!.editText!!.setText(holder)
            fragment.cardExpirationDateTextInputLayout!!.editText!!.setText(expiration)
            fragment.cardSecurityCodeTextInputLayout!!.editText!!.setText(securityCode)
        }
    }

    @Test
    fun typedNumberIsMaskedMirroredAndTintedByItsIssuer() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val form = Form(activity)
        form.type("4111111111111111", "", "", "")

        // The sixteen digits are mirrored in groups of four, separated by spaces.
        assertEquals("4111 1111 1111 1111", form.fragment.cardNumberTextView!!.text.toString())
        // The card template is tinted with the colour resource that belongs to this prefix's
        // issuer.
        assertEquals(activity.getColor(R.color.bb_yellow), form.fragment.cardTemplateImageView!!.imageTintList!!.defaultColor)
    }

    @Test
    fun confirmStopsAtTheFirstMissingFieldAndOtherwiseHandsOnTheCard() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val form = Form(activity)
        val fragment = form.fragment

        // The holder is blank and the other fields are filled. Only the holder error is set, and
        // the expiration field, which is checked later, has no error.
        form.type("4111111111111111", "", "12/2030", "123")
        fragment.confirmBtn!!.performClick()
        assertEquals("Preencha o nome do titular", fragment.cardHolderTextInputLayout!!.error)
        assertNull(fragment.cardExpirationDateTextInputLayout!!.error)

        // An expiration written with a slash is refused with the expiration error, and no model
        // has reached the delegate yet.
        form.type("4111111111111111", "ANA SOUZA", "12/20", "123")
        fragment.confirmBtn!!.performClick()
        assertEquals("Preencha a validade", fragment.cardExpirationDateTextInputLayout!!.error)
        assertEquals(emptyList<CreditCardModels.CreditCardModel>(), form.received)

        // Six digits for the expiration are accepted: the first two become the month and the last
        // four the year.
        form.type("4111111111111111", "ANA SOUZA", "122030", "123")
        fragment.confirmBtn!!.performClick()
        // single() proves that exactly one model arrived after the three clicks. The card number
        // is handed on in its spaced form.
        val card = form.received.single()
        assertEquals(listOf("4111 1111 1111 1111", "ANA SOUZA", 12, 2030, "123"),
            listOf(card.number, card.holderName, card.expirationMonth, card.expirationYear, card.securityCode))
    }

    @Test
    fun aSecurityCodeStartingWithZeroIsHandedOnAsTyped() {
        val form = Form(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        // The security code is a string, so a leading zero survives from the field to the model.
        form.type("4111111111111111", "ANA SOUZA", "122030", "012")
        form.fragment.confirmBtn!!.performClick()
        assertEquals("012", form.received.single().securityCode)
    }

    @Test
    fun cardTextStaysDarkOnALightIssuerColourAndTurnsWhiteOnADarkOne() {
        val form = Form(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        form.type("4111111111111111", "", "", "")
        // The text is opaque near-black on the first prefix's light issuer colour and opaque white
        // on the second prefix's dark one.
        assertEquals(0xFF202020.toInt(), form.fragment.cardNumberTextView!!.currentTextColor)
        form.type("5111111111111111", "", "", "")
        assertEquals(0xFFFFFFFF.toInt(), form.fragment.cardNumberTextView!!.currentTextColor)
    }
}
