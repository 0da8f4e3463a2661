/*
 * Shows the sign-in screen and turns three kinds of login into one password sign-in through
 * SignInViewModel. Typed email and password go straight to performSignIn. A Facebook access token
 * or Google ID token goes to performSocialLogin, and the credentials the view model then publishes
 * are fed back into performSignIn. When loginResult emits, the app joins its domain and the
 * hosting activity shows home, while errors appear as toasts. onActivityCreated wires the click
 * handlers, the Facebook callback manager and the Google client, and onActivityResult uses the
 * manager created there.
 */
package br.com.evvonex.android.specifics.signIn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import br.com.evvonex.android.Application
import br.com.evvonex.android.R
import br.com.evvonex.android.leanback.LeanbackMainActivity
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import br.com.evvonex.android.specifics.resetPassword.ResetPasswordFragment
import br.com.evvonex.android.specifics.signUp.SignUpFragment

import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.misc.ConnectionTestActivity
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.fennobex.toolbarFragment.lifecycleActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import kotlinx.android.synthetic.main.fragment_sign_in.*

class SignInFragment : Fragment(), ToolbarFragment {

    // Toolbar settings read by the ToolbarFragment host: a fixed title, no bottom bar and no side
    // buttons.
    override var toolbarTitle: ToolbarTitle? = ToolbarTitle("Entrar", null)

    override var showsBottomBar = false

    override var leftButton: ToolbarButton? = null

    override var rightButton: ToolbarButton? = null

    override var toolbarContainer: ToolbarContainer? = null

    // Created in setupFacebookLogin; onActivityResult hands every activity result to it.
    private var facebookCallbackManager: CallbackManager? = null

    private var googleSignInClient: GoogleSignInClient? = null

    companion object {

        /**
         * Request code that lets onActivityResult tell the Google sign-in result apart from other
         * results.
         */
        const val RC_SIGN_IN = 554

        fun newInstance(): SignInFragment {
            return SignInFragment()
        }
    }

    // Scoped to this fragment, so the observers and click handlers all share one view model
    // instance.
    val viewModel: SignInViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.fragment_sign_in,
                container,
                false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        signInButton?.setOnClickListener {
            val username = emailTextInputLayout.editText?.text.toString()
            val password = passwordTextInputLayout.editText?.text.toString()
            viewModel.performSignIn(username, password, requireContext())
        }

        passwordResetTxt?.setOnClickListener {
            val fragment = ResetPasswordFragment.newInstance()
            // If the host activity is not a CoreCoordinator, the tap does nothing.
            val coordinator = lifecycleActivity as? CoreCoordinator
            coordinator?.showFragment(fragment)
        }

        signUpTextView?.setOnClickListener {
            val fragment = SignUpFragment.newInstance()
            val coordinator = lifecycleActivity as? CoreCoordinator
            coordinator?.showFragment(fragment)
        }

        diagnosticsTxt?.setOnClickListener{
            startActivity(Intent( requireActivity(), ConnectionTestActivity:: class.java))
        }
        setupFacebookLogin()
        setupGoogleSignIn()
        setupObservers()

    }

    private fun setupFacebookLogin() {
        // The Facebook session is ended here and again after each outcome, so the app holds only
        // the access token passed to the view model, not a live Facebook login.
        LoginManager.getInstance().logOut()
        facebookCallbackManager = CallbackManager.Factory.create()
        facebookLoginButton?.setPermissions("email", "public_profile")
        // Binding the button to this fragment makes the Facebook login result arrive through this
        // fragment's onActivityResult.
        facebookLoginButton?.setFragment(this)
        facebookLoginButton?.registerCallback(facebookCallbackManager!!, object: FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                LoginManager.getInstance().logOut()
                // The "Facebook" label tells performSocialLogin which provider issued the token.
                loginResult?.let { viewModel.performSocialLogin("Facebook", it.accessToken.token) }
            }
            override fun onCancel() {
                LoginManager.getInstance().logOut()
            }
            override fun onError(exception: FacebookException?) {
                Toast.makeText(requireContext(), exception?.message ?: "Erro desconhecido no Facebook", Toast.LENGTH_SHORT).show()
                LoginManager.getInstance().logOut()
            }
        })
    }

    private fun setupGoogleSignIn() {
        // Asking for an ID token with the web client id is what fills idToken, which
        // handleGoogleSignInResult reads later.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

        googleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
        googleLoginButton?.setOnClickListener {
            googleSignInClient?.signInIntent?.let {
                // The chosen account comes back through onActivityResult under RC_SIGN_IN.
                startActivityForResult(it, RC_SIGN_IN)
            }
        }
    }

    private fun setupObservers() {
        // Tied to viewLifecycleOwner, so these observers stop when the view is destroyed. A social
        // login's credentials loop back here into an ordinary password sign-in.
        viewModel.socialLoginCredentials.observe(viewLifecycleOwner, Observer { credentials ->
            viewModel.performSignIn(credentials.username, credentials.password, requireContext())
        })

        // The domain join gets an empty callback. Only the cast that matches the host activity
        // succeeds, so just one showHome runs, or none.
        viewModel.loginResult.observe(viewLifecycleOwner, Observer {
            (requireContext().applicationContext as? Application)?.joinDomain {}
            (lifecycleActivity as? MainActivity)?.showHome()
            (lifecycleActivity as? LeanbackMainActivity)?.showHome()
        })

        viewModel.error.observe(viewLifecycleOwner, Observer {
            // A null error emission shows nothing.
            it?.let {
                showError(it.localizedMessage)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook SDK needs every activity result to finish its own login flow
        facebookCallbackManager!!.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // Any failure in the returned task is raised as an ApiException by getResult and shown
            // as a toast.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            // A null account or null ID token sends nothing to the view model and shows no error.
            account?.idToken?.let {
                viewModel.performSocialLogin("Google", it)
            }
        } catch (e: ApiException) {
            showError(e.localizedMessage)
        }
    }

    private fun showError(message: String) {
        // The lifecycleActivity value is cast directly to Context for the toast.
        Toast.makeText(lifecycleActivity as Context, message , Toast.LENGTH_SHORT).show()
    }



}
