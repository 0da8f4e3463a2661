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

    fun getSaveHandler():EditRegistrationSaveHandler {
        // Throws if the parent fragment does not implement EditRegistrationSaveHandler.
        return (parentFragment as EditRegistrationSaveHandler)
    }

    private fun reload() {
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
        // The document is sent as shown, with the mask's dots and dash included.
        data.document = documentEdt.text.toString()
        getSaveHandler()?.save(data)
    }

    private fun resetPassword() {
        // Without a current user or e-mail, no request is sent and nothing is shown.
        OTTVS.currentUser?.email?.let {
            // The Toast is posted to the main looper, so this callback may run on any thread.
            ForgottenCall(it).execute(completionHandler = {
                Handler(Looper.getMainLooper()).post {
                    // requireContext() throws if the fragment has detached before the posted task
                    // runs.
                    Toast.makeText(
                        requireContext(),
                        "Verifique seu e-mail",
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
