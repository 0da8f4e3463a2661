/*
 * Drives the screen that confirms a rental or purchase of one media item. Arguments are copied
 * into a fragment-scoped view model, the media and any stored card are fetched, and LiveData
 * observers render the title, price, cover and card state. Card and gift code entry go to the host
 * activity as a CoreCoordinator, and the results come back through the two delegate callbacks,
 * which write into the view model. Confirming checks which payment sources the view model holds
 * and calls performPurchase. The loading overlay shown then is hidden by the orderId or error
 * observer.
 */
package com.fennobex.purchaseItem

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.fennobex.creditCard.CreditCardFragment
import com.fennobex.creditCard.CreditCardFragmentDelegate
import com.fennobex.creditCard.CreditCardModels
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.giftCode.GiftCodeFragment
import com.fennobex.giftCode.GiftCodeFragmentDelegate
import com.fennobex.ottvs.OTTVS
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity
import com.squareup.picasso.Picasso
import java.text.NumberFormat
import java.util.Locale

/**
 * Nothing here assigns the view properties below, and every use goes through ?., so a view that
 * stays null is just skipped.
 */
open class PurchaseItemFragment : Fragment(), ToolbarFragment, CreditCardFragmentDelegate,
    GiftCodeFragmentDelegate {

    override var toolbarContainer: ToolbarContainer? = null
    override var leftButton: ToolbarButton? = null
    override var rightButton: ToolbarButton? = null
    /**
     * Placeholder only: onActivityCreated replaces it through setToolbarTitle before the toolbar
     * is refreshed in onResume.
     */
    override var toolbarTitle: ToolbarTitle? = ToolbarTitle("Confirmar transação", null)
    override var showsBottomBar = false
    /**
     * viewModels() scopes the model to this fragment, so card, gift code and ids set on it outlive
     * view recreation.
     */
    val viewModel: PurchaseItemFragmentViewModel by viewModels()
    open var creditCardOnFileTxt: TextView? = null
    open var addCreditCardButton: Button? = null
    open var giftCodeTexView: TextView? = null
    open var addGiftCodeBtn: Button? = null
    open var loadingLayout: ConstraintLayout? = null
    open var giftCodeInfo: View? = null
    open var removeGiftCardImg: ImageView? = null
    open var confirmTxt: TextView? = null
    open var switchCreditCardTxt: View? = null
    open var creditCardInfo: View? = null
    open var titleTxt: TextView? = null
    open var priceTextView: TextView? = null
    open var coverImageView: ImageView? = null

    /**
     * rawValue is what newInstance stores in the arguments and what purchaseItem sends as
     * transactionType; 0 means no type.
     */
    enum class TransactionType(val rawValue: Int) {
        RENTAL(1),
        PURCHASE(2)
    }

    companion object {
        /**
         * Only the id and type are stored here; a "giftCode" argument is added later by
         * giftCodeFragmentDidFinishWithGiftCode.
         */
        fun newInstance(mediaId: Int, transactionType: TransactionType): PurchaseItemFragment {
            val fragment = PurchaseItemFragment()
            val args = Bundle()
            args.putInt("mediaId", mediaId)

            // Produces the same numbers as rawValue, e.g. PURCHASE gives 2.
            val transactionTypeRaw = when (transactionType) {
                TransactionType.RENTAL -> 1
                TransactionType.PURCHASE -> 2
                else -> 0
            }

            args.putInt("transactionType", transactionTypeRaw)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The toolbar is refreshed on every resume because toolbarTitle may have been replaced after
     * the first layout.
     */
    override fun onResume() {
        super.onResume()

        toolbarContainer?.updateToolbarTitle(this)
        toolbarContainer?.updateToolbarButtons(this)
        toolbarContainer?.updateBottomBar(this)
    }

    /**
     * Arguments must reach the view model before the title, the views and the fetches use it, so
     * this order matters.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupArguments()
        setToolbarTitle()
        setupView()
        setupObservers()

        viewModel.fetchMedia()
        viewModel.fetchCreditCardOnFile()
    }

    private fun setupArguments() {
        (arguments)?.let { arguments ->
            arguments.getInt("mediaId").let { mediaId ->
                if (mediaId > 0) {
                    // getInt returns 0 for a missing key, so the > 0 check leaves the view model's
                    // mediaId as it was when no id was passed.
                    viewModel.mediaId = mediaId
                }
            }
        }

        (arguments)?.let { arguments ->
            arguments.getInt("transactionType").let { transactionType ->
                if (transactionType > 0) {
                    // A positive value that matches neither rawValue, such as 3, leaves
                    // transactionType unchanged.
                    when (transactionType) {
                        TransactionType.RENTAL.rawValue -> {
                            viewModel.transactionType = TransactionType.RENTAL
                        }
                        TransactionType.PURCHASE.rawValue -> {
                            viewModel.transactionType = TransactionType.PURCHASE
                        }
                    }
                }
            }
        }

        (arguments)?.let { arguments ->
            arguments.getString("giftCode")?.let { giftCode ->
                viewModel.giftCode = giftCode
            }
        }
    }

    /**
     * This runs before the fetches finish, so card and gift code rows show only for values the
     * view model already holds.
     */
    private fun setupView() {
        showCreditCardInfo()

        this.viewModel.giftCode?.let { giftCode ->
            showGiftCodeInfo(giftCode = giftCode)
        }

        // When the activity is not a CoreCoordinator, the cast yields null and the tap does
        // nothing.
        this.addGiftCodeBtn?.setOnClickListener {
            ((this.lifecycleActivity as? CoreCoordinator))?.showGiftCodeInput(this)
        }

        this.addCreditCardButton?.setOnClickListener {
            ((this.lifecycleActivity as? CoreCoordinator))?.showCreditCardInput(this)
        }

        this.switchCreditCardTxt?.setOnClickListener {
            ((this.lifecycleActivity as? CoreCoordinator))?.showCreditCardInput(this)
        }

        this.confirmTxt?.setOnClickListener {
            this.purchaseItem()
        }

        // The gift code is cleared from both the view model and the arguments, so setupArguments
        // will not bring it back.
        this.removeGiftCardImg?.setOnClickListener {
            this.showNoGiftCode()

            this.viewModel.giftCode = null
            this.arguments?.remove("giftCode")
        }

    }

    private fun showGiftCodeInfo(giftCode: String) {
        this.giftCodeTexView?.text = "Gift Code: $giftCode"
        this.giftCodeInfo?.visibility = View.VISIBLE
        this.addGiftCodeBtn?.visibility = View.INVISIBLE
    }

    private fun showNoGiftCode() {
        this.giftCodeInfo?.visibility = View.INVISIBLE
        this.addGiftCodeBtn?.visibility = View.VISIBLE
    }

    /**
     * Only ever shows the card row; hiding it is left to showNoCreditCardInfo.
     */
    private fun showCreditCardInfo() {
        if (this.viewModel.creditCardModel != null || this.viewModel.creditCardMaskViewModel != null) {
            val lastNumber = this.getCreditCardLastNumber()
            this.creditCardOnFileTxt?.text = "Cartão $lastNumber"
            this.creditCardInfo?.visibility = View.VISIBLE
            this.addCreditCardButton?.visibility = View.INVISIBLE
        }
    }

    /**
     * GONE, unlike the INVISIBLE used elsewhere, frees the row's space in the layout.
     */
    private fun showNoCreditCardInfo() {
        this.creditCardInfo?.visibility = View.GONE
        this.addCreditCardButton?.visibility = View.VISIBLE
    }

    private fun setupObservers() {
        this.viewModel.mediaItem.observe(viewLifecycleOwner) { mediaViewModel ->
            this.showPurchaseItem(mediaViewModel)
        }

        // "No card" is shown only when the user has entered no card and the fetched item has no
        // mask; otherwise the fetched item is stored as the mask model, even when a typed card
        // takes priority in display.
        this.viewModel.creditCardItem.observe(viewLifecycleOwner) { itemViewModel ->
            if (this.viewModel.creditCardModel == null &&
                itemViewModel?.creditCardMask == null
            ) {
                this.showNoCreditCardInfo()
            } else {
                this.viewModel.creditCardMaskViewModel = itemViewModel

                this.showCreditCardInfo()
            }
        }
        // A non-cancelable dialog whose OK button pops this fragment off the back stack.
        this.viewModel.orderId.observe(viewLifecycleOwner) { orderId ->
            this.hideLoadingIndicator()

            AlertDialog.Builder(requireActivity())
                .setCancelable(false)
                .setPositiveButton("OK") { dialog, which ->
                    this.fragmentManager?.popBackStackImmediate()
                }
                .setTitle("Transação concluída")
                .setMessage("Identificador da transação #$orderId")
                .show()
        }

        // Null values on the error stream are ignored.
        this.viewModel.error.observe(viewLifecycleOwner) { error ->
            error?.let {
                this.showError(error = error)
            }
        }
    }

    /**
     * The parameter shadows the viewModel property, so this.viewModel is the fragment's model and
     * viewModel is the media item.
     */
    private fun showPurchaseItem(viewModel: PurchaseItemModels.PurchaseItemViewModel) {
        this.setToolbarTitle()

        this.titleTxt?.text = viewModel.title

        // pt-BR currency format, e.g. 19.9 is shown roughly as "R$ 19,90".
        val pt = Locale("pt", "BR")
        val formatter = NumberFormat.getCurrencyInstance(pt)

        // The price matching the transaction type is chosen; if that price is null, the price text
        // is left as it was.
        if (this.viewModel.transactionType == PurchaseItemFragment.TransactionType.PURCHASE &&
            viewModel.purchasePrice != null) {
            this.priceTextView?.text = formatter.format(viewModel.purchasePrice!!)
        } else if (this.viewModel.transactionType == PurchaseItemFragment.TransactionType.RENTAL &&
            viewModel.rentalPrice != null) {
            this.priceTextView?.text = formatter.format(viewModel.rentalPrice!!)
        }

        // With no image URL, the cover view is left untouched.
        viewModel.imageURL?.let {
            Picasso.get()
                .load(it)
                .into(this.coverImageView)
        }
    }

    private fun setToolbarTitle() {
        // Any type other than RENTAL, including null, gives "Compra".
        this.toolbarTitle = if (PurchaseItemFragment.TransactionType.RENTAL == this.viewModel.transactionType) {
            ToolbarTitle("Aluguel", null)
        } else {
            ToolbarTitle("Compra", null)
        }
    }

    /**
     * Prefers the card typed by the user over the stored mask, e.g. number 4111111111111111 gives
     * "1111", and returns "" when neither exists.
     */
    private fun getCreditCardLastNumber(): String? {
        var creditCard: String? = null

        if (this.viewModel.creditCardModel != null) {
            creditCard = this.viewModel.creditCardModel!!.number.toString().takeLast(4)
        } else if (this.viewModel.creditCardMaskViewModel != null) {
            creditCard = this.viewModel.creditCardMaskViewModel?.creditCardMask?.takeLast(4)
        } else {
            creditCard = ""
        }

        return creditCard
    }

    /**
     * Three outcomes: no card and no gift code shows a toast, a stored card alone asks for its
     * CVV, otherwise a typed card and/or gift code is sent directly.
     */
    private fun purchaseItem() {
        val mediaId = this.viewModel.mediaId!!
        val transactionType = this.viewModel.transactionType!!.rawValue
        val userId = OTTVS.currentUserId!!

        // A gift code alone counts as a payment source, so it skips the card toast.
        if (this.viewModel.creditCardModel == null &&
            this.viewModel.creditCardMaskViewModel == null &&
            this.viewModel.giftCode == null) {
            Toast.makeText(
                this.lifecycleActivity,
                "Você precisa inserir um cartão de crédito.",
                Toast.LENGTH_SHORT
            ).show()
        } else if (this.viewModel.creditCardModel == null && this.viewModel.giftCode == null) {
            // Card on file: only the CVV has to be asked for
            val editText = EditText(requireActivity())
            editText.hint = "CVV"

            AlertDialog.Builder(requireActivity())
                .setTitle("Informe o CVV do cartão ${this.viewModel.creditCardMaskViewModel?.creditCardMask}")
                .setView(editText)
                .setNegativeButton("Cancelar") { dialog, which ->

                }.setPositiveButton("Confirmar") { dialog, which ->
                    val securityCode = editText.text.toString()

                    // For a card on file, only the CVV typed in the dialog goes into the model,
                    // marked with onFile = true.
                    val creditCardModel =
                        CreditCardModels.CreditCardModel(
                            securityCode = securityCode
                        )

                    this.viewModel.performPurchase(
                        userId = userId,
                        mediaId = mediaId,
                        transactionType = transactionType,
                        onFile = true,
                        model = creditCardModel
                        )

                    // The overlay is shown only after Confirm; Cancel sends nothing and shows
                    // nothing.
                    this.showLoadingIndicator()
                }.show()
        } else {
                // With only a gift code, creditCardModel is null, so every card field here is
                // null.
                val creditCardModel =
                    CreditCardModels.CreditCardModel(
                        number = this.viewModel.creditCardModel?.number,
                        holderName = this.viewModel.creditCardModel?.holderName,
                        expirationMonth = this.viewModel.creditCardModel?.expirationMonth,
                        expirationYear = this.viewModel.creditCardModel?.expirationYear,
                        securityCode = this.viewModel.creditCardModel?.securityCode
                    )
                this.viewModel.performPurchase(
                    userId = userId,
                    mediaId = mediaId,
                    transactionType = transactionType,
                    onFile = false,
                    giftCode = this.viewModel.giftCode,
                    model = creditCardModel
                )

            // The same overlay stays up until the orderId or error observer hides it.
            this.showLoadingIndicator()
        }
    }

    /**
     * The empty click listener makes the overlay clickable, so it consumes taps meant for the
     * views below.
     */
    private fun showLoadingIndicator() {
        val loadingLayout = this.loadingLayout
        loadingLayout?.let {
            // Swallows taps so the views underneath stay inactive while loading
            loadingLayout.setOnClickListener {  }
            loadingLayout.visibility = View.VISIBLE
        }
    }

    private fun hideLoadingIndicator() {
        val loadingLayout = this.loadingLayout
        loadingLayout?.let {
            // The listener is cleared when the overlay hides, so it no longer consumes taps.
            loadingLayout.setOnClickListener(null)
            loadingLayout.visibility = View.GONE
        }
    }

    /**
     * Any error also ends the loading state; a null message still shows a toast.
     */
    private fun showError(error: Throwable?) {
        this.hideLoadingIndicator()

        Toast.makeText(this.lifecycleActivity, error?.message, Toast.LENGTH_SHORT).show()
    }

   override fun creditCardFragmentDidFinishWithCreditCard(
       fragment: CreditCardFragment,
       model: CreditCardModels.CreditCardModel
   ) {
       // Clearing the mask makes the typed card the only card source, so purchaseItem takes the
       // direct branch and skips the CVV prompt.
       this.viewModel.creditCardModel  = model
       this.viewModel.creditCardMaskViewModel = null

       this.showCreditCardInfo()
   }

    override fun giftCodeFragmentDidFinishWithGiftCode(
        fragment: GiftCodeFragment,
        giftCode: String
    ) {
        // Stored in the arguments as well, so setupArguments restores the gift code whenever
        // onActivityCreated runs again for this fragment, until it is removed.
        this.arguments?.putString("giftCode", giftCode)

        // Setting the gift code makes purchaseItem take the direct branch, even if a stored card
        // exists.
        this.viewModel.giftCode = giftCode

        this.showGiftCodeInfo(giftCode)
    }
}
