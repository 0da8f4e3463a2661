/*
 * Lets the user type a gift code, looks it up once typing pauses, and hands it to a delegate on
 * confirm. Text changes feed a 600 ms debounce timer that calls fetchGiftCodeDetails, which asks
 * the view model to fetch details for the current user and code. The view model's two LiveData
 * drive the confirm button: any details value enables it, and a non-null error disables it and
 * shows its message.
 */
package com.fennobex.giftCode

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.fennobex.ottvs.OTTVS
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity

import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

open class GiftCodeFragment : Fragment(),
    ToolbarFragment {

    override var toolbarContainer: ToolbarContainer? = null
    override var toolbarTitle: ToolbarTitle? = ToolbarTitle("Gift Code", null)
    override var leftButton: ToolbarButton? = null
    override var rightButton: ToolbarButton? = null
    override var showsBottomBar = false

    var delegate: GiftCodeFragmentDelegate? = null

    val viewModel by viewModels<GiftCodeFragmentViewModel>()

    // region UI

    open var confirmBtn: Button? = null
    /**
     * The views start null and every use goes through a safe call, so each setup step does nothing
     * for a view that is not set.
     */
    open var giftCodeNumberEdt: EditText? = null
    open var responseMessage: TextView? = null


    // endregion

    companion object {

        fun newInstance(): GiftCodeFragment {
            return GiftCodeFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupEditText()
        setupObservers()
        setupConfirmButton()
    }

    private fun setupObservers() {

        // Any emitted details value enables confirm, whatever its content.
        viewModel.giftCodeDetailViewModel.observe(viewLifecycleOwner) {
            enableConfirmButton()
        }

        // A null error is ignored, while a non-null one disables confirm and shows its localized
        // message.
        viewModel.error.observe(viewLifecycleOwner) {
            it?.also {
                disableConfirmButton()
                responseMessage?.text = it.localizedMessage
            }
        }
    }

    private fun setupEditText() {

        giftCodeNumberEdt?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Clears the message when the length changes by exactly one character. Typing one
                // letter gives before 0 and count 1, so it clears. Pasting four letters into an
                // empty field gives 4 and keeps the message. Overwriting one letter with another
                // gives 0 and also keeps it.
                if (abs(before - count) == 1) {
                    responseMessage?.text = ""
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })

        // Waits for typing to pause before fetching the gift code details
        var delayTimer: Timer? = null
        // Each change cancels the pending timer and starts a new one, so only the last edit fires.
        // Edits at 0, 300 and 500 ms lead to a single lookup at about 1100 ms.
        giftCodeNumberEdt?.doAfterTextChanged {
            if (delayTimer != null) {
                delayTimer?.cancel()
            }
            delayTimer = Timer()
            delayTimer?.schedule(object : TimerTask() {
                override fun run() {
                    fetchGiftCodeDetails()
                }
            }, 600L)
        }
        // The last timer goes with the view, so no lookup runs once the view is destroyed.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) delayTimer?.cancel()
        })
    }

    private fun setupConfirmButton() {

        // Confirm starts disabled until a details value arrives.
        disableConfirmButton()
        confirmBtn?.setOnClickListener {
            val code = giftCodeNumberEdt?.text.toString()
            if (code.isEmpty()) {
                Toast.makeText(requireContext(), "Insira um código", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The back stack is popped immediately, before the delegate receives this fragment and
            // the code.
            lifecycleActivity?.supportFragmentManager?.popBackStackImmediate()
            delegate?.giftCodeFragmentDidFinishWithGiftCode(this,code)
        }
    }

    private fun enableConfirmButton() {
        confirmBtn?.isEnabled = true
        confirmBtn?.alpha = 1.0f
    }

    private fun disableConfirmButton() {
        confirmBtn?.isEnabled = false
        confirmBtn?.alpha = .3f
    }

    private fun fetchGiftCodeDetails() {
        if (giftCodeNumberEdt?.text?.isEmpty() == true) return
        val code = giftCodeNumberEdt?.text.toString()
        // Throws if no current user id is set.
        val customerID = OTTVS.currentUserId!!
        viewModel.fetchGiftCode(customerID, code)
    }
}
