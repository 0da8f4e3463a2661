/*
 * Lets the user edit their document number and ask for a password reset e-mail. Once the activity
 * exists, the document field gets a "###.###.###-##" mask, and reload wires both buttons and fills
 * the field from OTTVS.currentUser. Saving hands the parent fragment a UserFields that holds only
 * the document. Resetting runs a ForgottenCall for the current user's e-mail and shows the outcome
 * as a toast on the main thread.
 */
package br.com.evvonex.android.specifics.registration.securitySettings

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import br.com.evvonex.android.specifics.registration.EditRegistrationSaveHandler
import com.fennobex.misc.MaskEditUtil
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.forgotten.ForgottenCall
import com.fennobex.ottvs.models.UserFields
import kotlinx.android.synthetic.main.fragment_security_settings.*

class SecuritySettingsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(br.com.evvonex.android.R.layout.fragment_security_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        documentEdt.addTextChangedListener(MaskEditUtil.mask(documentEdt, "###.###.###-##"))
        reload()
    }

    // Throws unless the parent fragment exists and implements EditRegistrationSaveHandler.
    fun getSaveHandler():EditRegistrationSaveHandler {
        return (parentFragment as EditRegistrationSaveHandler)
    }

    private fun reload() {
        saveBtn.setOnClickListener {
            save()
        }

        resetPasswordBtn.setOnClickListener {
            resetPassword()
        }

        OTTVS.currentUser?.let { user ->
            if ((user.document?.length ?: 0) > 0)
                documentEdt.setText(user.document)
        }
    }

    private fun save() {
        val data = UserFields()
        // The field text is sent without MaskEditUtil.unmask, unlike the phone in personal data,
        // which is unmasked before saving.
        data.document = documentEdt.text.toString()
        getSaveHandler()?.save(data)
    }

    private fun resetPassword() {
        // Does nothing when there is no current user or that user has no e-mail.
        OTTVS.currentUser?.email?.let {
            // The application context outlives this screen, so the answer is shown even if the user
            // has left it before the reply arrives.
            val context = requireContext().applicationContext
            // Posting to the main looper keeps the toast on the UI thread, whichever thread the
            // completion handler runs on.
            ForgottenCall(it).execute(completionHandler = { result ->
                Handler(Looper.getMainLooper()).post {
                    // Only a result of 0 means the e-mail was sent; otherwise the call's error, or
                    // else the server's message, is shown.
                    Toast.makeText(
                        context,
                        if (result.response?.forgottenResult?.result == 0) "Verifique seu e-mail"
                        else result.error?.localizedMessage ?: result.response?.forgottenResult?.message ?: "Unknown error",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }

    companion object {
        fun newInstance() = SecuritySettingsFragment()
    }
}
