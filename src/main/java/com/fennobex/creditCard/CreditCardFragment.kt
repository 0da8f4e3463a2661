/*
 * Builds a card-entry form that keeps a drawn card preview in step with the typed fields, then
 * hands a validated card model to a delegate. onActivityCreated attaches every behaviour to views
 * that must already be placed in the nullable view fields by then. Mask watchers are added before
 * the mirror and BIN watchers, so these see the masked text. The card number's first six digits
 * choose the issuer colour, logos and label colours. Confirm checks the fields, builds the model,
 * pops this fragment and then calls the delegate.
 */
package com.fennobex.creditCard

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import com.fennobex.misc.MaskEditUtil
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity
import com.google.android.material.textfield.TextInputLayout

/**
 * Toolbar settings come from ToolbarFragment; the title is fixed and the bottom bar is hidden for
 * this screen.
 */
open class CreditCardFragment : Fragment(), ToolbarFragment {
    override var toolbarTitle: ToolbarTitle? =
        ToolbarTitle("Editar método de pagamento", null)
    override var showsBottomBar: Boolean =
        false
    override var toolbarContainer: ToolbarContainer? =
        null
    override var leftButton: ToolbarButton? =
        null
    override var rightButton: ToolbarButton? =
        null
    /**
     * Preview views that show the typed values and the card art; each may stay null, and every
     * update then skips it.
     */
    var cardNumberTextView: TextView? =
        null
    var cardHolderNameTextView: TextView? =
        null
    var cardExpirationDateTextView: TextView? =
        null
    var cardBrandImageView: ImageView? =
        null
    var cardBankLogoImageView: ImageView? =
        null
    var cardTemplateImageView: ImageView? =
        null

    /**
     * Input layouts for the four fields; the setup steps tolerate nulls, but isCreditCardValid and
     * confirm force-unwrap all four layouts and their edit texts.
     */
    var cardNumberTextInputLayout: TextInputLayout? =
        null
    var cardHolderTextInputLayout: TextInputLayout? =
        null
    var cardExpirationDateTextInputLayout: TextInputLayout? =
        null
    var cardSecurityCodeTextInputLayout: TextInputLayout? =
        null
    var confirmBtn: Button? =
        null
    /**
     * Receives the finished card model after confirm pops this fragment.
     */
    var delegate: CreditCardFragmentDelegate? =
        null

    companion object {
        fun newInstance(): CreditCardFragment {
            return CreditCardFragment()
        }
    }

    /**
     * Order matters: masks first, so that listeners added later on the same edit text run after
     * them. setupBIN also resets the preview to the generic look before any text arrives.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupChangedListener()
        setupOnClickListener()
        setupFocusChangeListener()
        setupBIN()
        setupMirror()
    }

    private fun setupChangedListener() {
        val cardNumberEditText = cardNumberTextInputLayout?.editText
        if (cardNumberEditText != null)  {
            // Card number is grouped in fours, up to 16 digits.
            cardNumberEditText.addTextChangedListener(MaskEditUtil.mask(cardNumberTextInputLayout!!.editText!!, "#### #### #### ####"))
        }

        val cardExpirationDateEditText = cardExpirationDateTextInputLayout?.editText
        if (cardExpirationDateEditText != null)  {
            // Expiration takes a month, a slash and a four-digit year; confirm later splits on
            // that slash.
            cardExpirationDateEditText.addTextChangedListener(MaskEditUtil.mask(cardExpirationDateTextInputLayout!!.editText!!, "##/####"))
        }
    }

    /**
     * Each typed field is copied to its label on the card preview as the user types.
     */
    private fun setupMirror() {
        val cardNumberEditText = cardNumberTextInputLayout?.editText
        if (cardNumberEditText != null) {
            cardNumberEditText.addTextChangedListener(MirrorEditText(cardNumberTextInputLayout?.editText, cardNumberTextView))
        }

        val cardHolderEditText = cardHolderTextInputLayout?.editText
        if (cardHolderEditText != null)  {
            cardHolderEditText.addTextChangedListener(MirrorEditText(cardHolderTextInputLayout?.editText, cardHolderNameTextView))
        }

        val cardExpirationDateEditText = cardExpirationDateTextInputLayout?.editText
        if (cardExpirationDateEditText != null)  {
            cardExpirationDateEditText.addTextChangedListener(MirrorEditText(cardExpirationDateTextInputLayout?.editText, cardExpirationDateTextView))
        }
    }

    /**
     * Runs on every change to the card number, so the preview falls back to the generic look as
     * soon as the prefix no longer matches.
     */
    private fun setupBIN() {
        showDefaultBINData()
        if (cardNumberTextInputLayout?.editText != null) {
            cardNumberTextInputLayout!!.editText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(char: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(char: CharSequence?, start: Int, before: Int, count: Int) { }
                override fun afterTextChanged(editable: Editable?) {
                    // The BIN is the first six digits of the card number
                    val text = editable.toString().replace(" ", "").take(6)
                    val binData = CreditCardBIN.fetchDataForBIN(resources, text)
                    if (binData != null) {
                        showBINData(binData)
                    } else {
                        showDefaultBINData()
                    }
                }
            })
        }
    }

    /**
     * Clears a field's validation error when it regains focus, so an error from a failed confirm
     * stays visible only until the user returns to that field.
     */
    private fun setupFocusChangeListener() {
        cardHolderTextInputLayout?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                cardHolderTextInputLayout?.error = null
            }
        }

        cardNumberTextInputLayout?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                cardNumberTextInputLayout?.error = null
            }
        }

        cardSecurityCodeTextInputLayout?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                cardSecurityCodeTextInputLayout?.error = null
            }
        }

        // The original hint is captured once here, so that blur can restore it after focus swaps
        // in the format hint.
        val cardExpirationDateHint = cardExpirationDateTextInputLayout?.hint
        cardExpirationDateTextInputLayout?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                cardExpirationDateTextInputLayout?.error = null
                cardExpirationDateTextInputLayout?.hint = "MM/AAAA"
            } else {
                cardExpirationDateTextInputLayout?.hint = cardExpirationDateHint
            }
        }

    }

    /**
     * Nothing is built when validation fails; the first failing field already shows its error.
     */
    private fun setupOnClickListener() {
        confirmBtn?.setOnClickListener {
            if (!isCreditCardValid()) return@setOnClickListener

            // E.g. "03/2027" splits to ["03", "2027"], giving month 3 and year 2027.
            val expirationDate = cardExpirationDateTextInputLayout?.editText?.text.toString().split("/")
            val expirationMonth = expirationDate[0].toInt()
            val expirationYear = expirationDate[1].toInt()
            // The card number goes in as typed, spaces included, unlike the BIN lookup, which
            // strips them.
            val cardModel = CreditCardModels.CreditCardModel(
                cardNumberTextInputLayout!!.editText!!.text.toString(),
                cardHolderTextInputLayout!!.editText!!.text.toString(),
                expirationMonth,
                expirationYear,
                cardSecurityCodeTextInputLayout!!.editText!!.text.toString()
            )

            // The fragment is removed before the delegate hears of the card, so the delegate runs
            // with the previous screen already restored.
            lifecycleActivity?.supportFragmentManager?.popBackStackImmediate();
            delegate?.creditCardFragmentDidFinishWithCreditCard(this, cardModel)
        }
    }

    /**
     * Issuer and brand are applied separately: a BIN with only a brand still gets the generic
     * issuer look, and the reverse also holds.
     */
    private fun showBINData(binData: CreditCardBIN.BINData) {
        val issuer = binData.issuer
        if (issuer != null) {
            // issuer.color is a colour resource id, resolved to an ARGB int for both the tint and
            // the contrast check.
            val cardColor = resources.getColor(issuer.color)
            val cardTextColor = Color.parseColor("#202020")
            cardBankLogoImageView?.setImageResource(issuer.logo)
            cardTemplateImageView?.imageTintList = ColorStateList.valueOf(cardColor)
            // This is the contrast of the dark text colour against the issuer colour. Dark text is
            // kept while the ratio is 4.5 or more; any lower ratio switches all three labels to
            // white.
            val contrastRatio = ColorUtils.calculateContrast(cardTextColor, cardColor)
            if (contrastRatio < 4.5) {
                val whiteHex = Color.parseColor("#FFFFFF");
                cardExpirationDateTextView?.setTextColor(whiteHex)
                cardNumberTextView?.setTextColor(whiteHex)
                cardHolderNameTextView?.setTextColor(whiteHex)
            } else {
                cardExpirationDateTextView?.setTextColor(cardTextColor)
                cardNumberTextView?.setTextColor(cardTextColor)
                cardHolderNameTextView?.setTextColor(cardTextColor)
            }

        } else {
            showDefaultIssuerData()
        }

        val brand = binData.brand
        if (brand != null) {
            cardBrandImageView?.setImageResource(brand.logo)
        } else {
            showDefaultBrandData()
        }
    }

    /**
     * Generic look: dark labels, a generic bank logo, a light grey card tint and a generic brand
     * logo.
     */
    private fun showDefaultBINData() {
        showDefaultIssuerData()
        showDefaultBrandData()
    }

    private fun showDefaultIssuerData() {
        val color = Color.parseColor("#202020")
        cardExpirationDateTextView?.setTextColor(color)
        cardNumberTextView?.setTextColor(color)
        cardHolderNameTextView?.setTextColor(color)
        cardBankLogoImageView?.setImageResource(R.drawable.logo_generic)
        cardTemplateImageView?.imageTintList = ColorStateList.valueOf(Color.parseColor("#C5C5C5"))
    }

    private fun showDefaultBrandData() {
        cardBrandImageView?.setImageResource(R.drawable.logo_brand_generic)
    }

    /**
     * Checks the fields in screen order and stops at the first empty or malformed one, so at most
     * one error is set per tap.
     */
    private fun isCreditCardValid(): Boolean {
        if (cardNumberTextInputLayout!!.editText!!.text.isEmpty()) {
            cardNumberTextInputLayout!!.error = "Preencha o número do cartão"
            return false
        }

        if (cardHolderTextInputLayout!!.editText!!.text.isEmpty()) {
            cardHolderTextInputLayout!!.error = "Preencha o nome do titular"
            return false
        }

        // The date needs a slash and at least six characters; "1/2027" is just long enough, while
        // "12/27" is rejected.
        if (cardExpirationDateTextInputLayout!!.editText!!.text.isEmpty() || !cardExpirationDateTextInputLayout!!.editText!!.text.contains("/") || cardExpirationDateTextInputLayout!!.editText!!.text.length < 6) {
            cardExpirationDateTextInputLayout!!.error = "Preencha a validade"
            return false
        }

        if (cardSecurityCodeTextInputLayout!!.editText!!.text.isEmpty()) {
            cardSecurityCodeTextInputLayout!!.error = "Preencha o CVV"
            return false
        }

        return true
    }
}
