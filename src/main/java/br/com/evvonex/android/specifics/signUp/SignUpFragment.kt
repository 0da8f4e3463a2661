/*
 * Runs a multi-step sign-up form in a RecyclerView whose adapter gets this fragment as its
 * SignUpStepDelegate, so steps report back through jumpToStep, finish and showMessageAndReload.
 * When the last step calls finish, the fields go to the view model, which creates and updates the
 * account. Its success value makes the fragment sign in with OTTVS, store the encrypted
 * credentials and pop the activity to its root. Any failure from either path hides the loading
 * overlay and shows a toast. Back presses move one step back until the first step.
 */
package br.com.evvonex.android.specifics.signUp

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.Application
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.models.UserFields
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity
import kotlinx.android.synthetic.main.fragment_sign_up.*

class SignUpFragment: Fragment(), SignUpStepDelegate, ToolbarFragment {
    // Starts as an empty UserFields and is replaced whole by each jumpToStep or finish call.
    var fields: UserFields? = UserFields()
    var currentStepIndex = 0
        set(value) {
            // Every assignment, even of the same value, rebinds the whole list so the rows match
            // the new step.
            field = value
            recyclerView.adapter?.notifyDataSetChanged()
        }

    override var toolbarContainer: ToolbarContainer? = null
    override var toolbarTitle: ToolbarTitle? = ToolbarTitle("Cadastro", null)
    override var leftButton: ToolbarButton? = null
    override var rightButton: ToolbarButton? = null
    override var showsBottomBar = false

    val viewModel: SignUpFragmentViewModel by viewModels()

    companion object {

        fun newInstance(): SignUpFragment = SignUpFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_sign_up, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        setupObservers()

        recyclerView.layoutManager = LinearLayoutManager(lifecycleActivity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = SignUpAdapter(this)
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun setupObservers() {
        viewModel.success.observe(viewLifecycleOwner, Observer {
            // Only true starts sign-in; false and null are ignored.
            if (it == true) {
                signIn()
            }
        })

        viewModel.error.observe(viewLifecycleOwner, Observer {
            if (it != null) showMessageAndReload(it.localizedMessage)
        })
    }

    private fun signIn() {
        val username = fields?.username
        val password = fields?.password

        if (username != null && password != null) {
            // The result is posted to the main looper so the preferences, navigation and toast run
            // on the UI thread, whatever thread the callback uses.
            OTTVS.signIn(username, password) { _, _, error ->
                Handler(Looper.getMainLooper()).post {
                    if (error == null) {
                        // Persist the encrypted credentials for later automatic sign-in
                        val preferences = lifecycleActivity?.getSharedPreferences("credentials.storage", Context.MODE_PRIVATE)?.edit()
                        val crypto = EncriptaCrypto()
                        // The encrypted bytes are turned into hex so they can be stored as
                        // strings.
                        preferences?.putString("username", crypto.byteArrayToHex(crypto.encrypt(username)))
                        preferences?.putString("password", crypto.byteArrayToHex(crypto.encrypt(password)))
                        // commit writes synchronously, so the credentials are saved before the
                        // screen is popped.
                        preferences?.commit()

                        (lifecycleActivity?.application as? Application)?.joinDomain {

                        }

                        (lifecycleActivity as? MainActivity)?.popToRoot()
                    } else this.showMessageAndReload(error.localizedMessage)
                }
            }
        }
    }

    private fun setLoading(isLoading: Boolean) {
        // Does nothing if the layout view is gone.
        loadingLayout?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun jumpToStep(stepIndex: Int, fields: UserFields) {
        this.fields = fields
        currentStepIndex = stepIndex
    }

    // The overlay shown here is hidden only by showMessageAndReload, so on success it stays up
    // until popToRoot.
    override fun finish(step: RecyclerView.ViewHolder, fields: UserFields) {
        setLoading(true)
        this.fields = fields

        viewModel.addThenUpdateUser(fields)
    }

    override fun showMessageAndReload(message: String) {
        setLoading(false)
        Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
    }

    override fun onBackPressed(): Boolean {
        // Returning false at the first step leaves the back press to the caller. From step 2 it
        // goes to step 1 and returns true.
        if (currentStepIndex == 0) return false
        jumpToStep(currentStepIndex - 1, fields!!)
        return true
    }
}
