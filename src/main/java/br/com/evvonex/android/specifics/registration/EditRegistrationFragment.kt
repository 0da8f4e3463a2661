/*
 * Hosts a three-tab registration editor whose tab index and user are kept in
 * EditRegistrationViewModel. Tab selections are passed to viewModel.updateTab. Changes to
 * currentTabIndex swap the matching child into tabContainer: 0 personal data, 1 address, 2
 * security settings. When the user LiveData changes, the current index goes through updateTab
 * again. save, from EditRegistrationSaveHandler, forwards UserFields to viewModel.saveUser.
 */
package br.com.evvonex.android.specifics.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.registration.addressInformation.AddressInformationFragment
import br.com.evvonex.android.specifics.registration.personalData.PersonalDataFragment
import br.com.evvonex.android.specifics.registration.securitySettings.SecuritySettingsFragment
import com.fennobex.ottvs.models.UserFields
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_edit_registration.*

class EditRegistrationFragment : Fragment(), ToolbarFragment, EditRegistrationSaveHandler {
    // The title text is fixed; no toolbar buttons are set and showsBottomBar stays false.
    override var toolbarTitle: ToolbarTitle? = ToolbarTitle("Cadastro", null)
    override var leftButton: ToolbarButton? = null
    override var rightButton: ToolbarButton? = null
    override var showsBottomBar: Boolean = false
    override var toolbarContainer: ToolbarContainer? = null
    // viewModels() scopes the view model to this fragment, so the tab index and user outlive
    // configuration changes.
    val viewModel: EditRegistrationViewModel by viewModels()

    companion object {
        fun newInstance() = EditRegistrationFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_edit_registration, container, false)
    }

    // Observers use viewLifecycleOwner, so those from a destroyed view stop, and re-registering on
    // a recreated view does not stack them.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.currentTabIndex.observe(viewLifecycleOwner) {
            // Any index other than 0, 1 or 2 leaves the container unchanged.
            when (it) {
                0 -> showUserPersonalData()
                1 -> showUserAddressInformation()
                2 -> showUserSecuritySettings()
            }
        }
        // A null index skips the call, so a user update before any tab is set does nothing.
        viewModel.user.observe(viewLifecycleOwner) {
            viewModel.currentTabIndex.value?.let { tabIndex -> viewModel.updateTab(tabIndex) }
        }
        // Restores the strip to the stored index, or the first tab. This runs before
        // setupTabLayout adds the listener, so this selection does not reach updateTab.
        registrationTabLayout.run {
            selectTab(getTabAt(viewModel.currentTabIndex.value ?: 0))
        }
        // Loads the user; the user observer above reacts when it arrives.
        viewModel.fetchUser()
        setupTabLayout()
    }

    override fun save(userFields: UserFields) {
        viewModel.saveUser(userFields)
    }

    private fun setupTabLayout() {
        // Only onTabSelected acts, so tapping the tab already shown does not rebuild its child.
        registrationTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Nothing
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Nothing
            }

            // A null tab is ignored; position is 0-based, matching the indices handled by the
            // currentTabIndex observer.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    viewModel.updateTab(it.position)
                }
            }
        })
    }

    // Creates a new child each time and replaces whatever tabContainer holds. addToBackStack(null)
    // records each switch unnamed on the child back stack. commit schedules the change rather than
    // running it at once.
    private fun showUserPersonalData() {
        val personalDataFragment = PersonalDataFragment.newInstance()
        val transaction = childFragmentManager
                .beginTransaction()
                .replace(R.id.tabContainer, personalDataFragment)
                .addToBackStack(null)
        transaction.commit()
    }

    // Same replace pattern as the personal data tab, with the address child.
    private fun showUserAddressInformation() {
        val addressInformationFragment = AddressInformationFragment.newInstance()
        val transaction = childFragmentManager
                .beginTransaction()
                .replace(R.id.tabContainer, addressInformationFragment)
                .addToBackStack(null)
        transaction.commit()
    }

    // Same replace pattern, with the security settings child.
    private fun showUserSecuritySettings() {
        val securitySettingsFragment = SecuritySettingsFragment.newInstance()
        val transaction = childFragmentManager
                .beginTransaction()
                .replace(R.id.tabContainer, securitySettingsFragment)
                .addToBackStack(null)
        transaction.commit()
    }
}
