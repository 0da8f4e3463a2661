/*
 * Shows a password-reset screen that sends the typed email through ForgottenCall and reports the
 * outcome in a toast. The click handler is wired once the activity exists, and the call's callback
 * moves to the main looper before it reads the result and calls showMessage.
 */
package br.com.evvonex.android.specifics.resetPassword

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment

import br.com.evvonex.android.R

import com.fennobex.ottvs.call.forgotten.ForgottenCall
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle

class ResetPasswordFragment : Fragment(), ToolbarFragment {

    /**
     * The toolbar shows a fixed title with no buttons, and the bottom bar is hidden.
     */
    override var toolbarTitle: ToolbarTitle? = ToolbarTitle("Redefinir Senha", null)
    override var toolbarContainer: ToolbarContainer? = null
    override var rightButton: ToolbarButton? = null
    override var leftButton: ToolbarButton? = null
    override var showsBottomBar: Boolean = false

    companion object {
        fun newInstance() = ResetPasswordFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // These casts throw if the view or id is missing, so this relies on onCreateView having
        // already returned the layout.
        val resetPasswordBtn = view?.findViewById<Button>(R.id.resetPasswordBtn) as Button
        resetPasswordBtn.setOnClickListener {
            // The field is read at click time, so the email that is sent is whatever was typed
            // when the button was pressed.
            val editEmail = view?.findViewById<EditText>(R.id.emailEditText) as EditText
            ForgottenCall(editEmail.text.toString()).execute {
                // The call completes off the main thread; show the outcome on the UI thread
                Handler(Looper.getMainLooper()).post {
                    // Only a result code of 0 counts as success, so a null response or result is a
                    // failure. For example, result 0 with a null message shows no toast.
                    val isSuccess = it.response?.forgottenResult?.result == 0
                    if(isSuccess) {
                        it.response!!.forgottenResult!!.message?.let { message -> showMessage(message) }
                    } else {
                        // The error text takes priority over the server message, and a fixed text
                        // is the last fallback.
                        showMessage(it.error?.localizedMessage ?: it.response?.forgottenResult?.message ?: "Unknown error")
                    }
                }
            }
        }

    }

    fun showMessage(message: String) {
        // After the fragment detaches, context is null, so a late callback shows nothing.
        context?.let {
            Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
        }
    }
}
