/*
 * Shows the account options screen as a fragment that hosts a toolbar. It holds a vertical
 * RecyclerView backed by AccountMenuAdapter, whose rows call this fragment's navigation methods.
 * onCreateView links fragment, interactor and presenter, and onDestroy unlinks them. Navigation
 * casts the hosting activity to CoreCoordinator or MainActivity; if the cast fails, the call does
 * nothing. signOut clears stored credentials and the login state, then goes back.
 */
package br.com.evvonex.android.specifics.accountMenu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.Application
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import br.com.evvonex.android.specifics.registration.EditRegistrationFragment
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.misc.CredentialsHelper
import com.fennobex.ottvs.OTTVS
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity

class AccountMenuFragment : Fragment(), AccountMenuDisplayLogic, ToolbarFragment {

    private var _interactor: AccountMenuBusinessLogic? = null
    override var leftButton: ToolbarButton? = null
    override var rightButton: ToolbarButton? = null
    /**
     * Public access to the interactor; reads and writes go straight to _interactor.
     */
    var interactor: AccountMenuBusinessLogic?
        get() { return this._interactor}
        set(value) { this._interactor = value }
    override var showsBottomBar = false
    override var toolbarContainer: ToolbarContainer? = null
    override var toolbarTitle: ToolbarTitle? = ToolbarTitle("Opções", null)

    // MARK: - Setup

    fun setup() {
        // Builds a reference cycle: the fragment holds the interactor, the interactor holds the
        // presenter, and the presenter holds the fragment. Because onCreateView calls this, each
        // recreated view replaces the previous chain.
        val interactor = AccountMenuInteractor()
        val presenter = AccountMenuPresenter()
        this.interactor = interactor
        interactor.presenter = presenter
        presenter.fragment = this
    }

    // MARK: - Tear down

    fun tearDown() {
        (this.interactor as? AccountMenuInteractor)?.presenter?.let { (it as? AccountMenuPresenter)?.fragment = null }
        (this.interactor as? AccountMenuInteractor)?.presenter = null
        // The presenter's fragment link is cleared first, then the interactor's presenter link. If
        // the interactor or presenter is another implementation, the safe casts skip those steps.
        this.interactor = null
    }

    // MARK: - Lifecycle

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy so the cycle from setup is broken when the fragment is
        // finished.
        this.tearDown()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        this.setup()
        return inflater.inflate(R.layout.fragment_account_menu, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view must already exist here, since requireView throws if onCreateView returned no
        // view.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = AccountMenuAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this.lifecycleActivity, RecyclerView.VERTICAL, false)
    }

    override fun showSomething(viewModel: AccountMenuModels.LoadSomething.ViewModel) {
    }

    fun showAppleAndroidTvLogin() {
    }

    fun showRegistration() {
        (this.lifecycleActivity as? CoreCoordinator)?.showFragment(EditRegistrationFragment.newInstance())
    }

    fun showMyAccount() {
    }

    fun showMyLists() {
        (this.lifecycleActivity as? MainActivity)?.showMyLists()
    }

    fun showHistory() {
        (this.lifecycleActivity as? MainActivity)?.showHistory()
    }

    fun signOut() {
        // Requires an attached activity; a null lifecycleActivity makes this non-null cast throw
        // before any state is cleared.
        CredentialsHelper.removeCredentials(this.lifecycleActivity as Context)
        OTTVS.setLoginResult(null)
        Application.hasAttemptedLogin = false
        // Leaves the screen only after the credentials, the login result and the login-attempt
        // flag have been reset.
        this.lifecycleActivity?.onBackPressed()
    }
    companion object {

        fun newInstance() = AccountMenuFragment()
    }
}
