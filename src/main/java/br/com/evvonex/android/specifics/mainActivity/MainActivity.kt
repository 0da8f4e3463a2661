/*
 * Hosts the app's single fragment container and serves as the coordinator that screens call to
 * navigate. Most screen requests build a fragment, set its toolbar title, buttons and bottom-bar
 * flag, and hand it to showFragment; playback and casting requests start an activity through an
 * Intent instead. showFragment swaps the fragment into R.id.container, binds it to this activity
 * as its toolbar container and calls updateAllFromFragment, while the update methods here read
 * those fragment properties back to redraw the shared toolbar and bottom navigation. onCreate runs
 * the version check, Cast setup, navigation setup and initialize in that order. The view model
 * carries the tab index, the home flag and the sign-in outcome across recreation.
 */
package br.com.evvonex.android.specifics.mainActivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import br.com.evvonex.android.Application
import br.com.evvonex.android.EvvoNexAdSettings
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.chromeCast.AppChromeCastActivity
import br.com.evvonex.android.modules.creditCard.AppCreditCardFragment
import br.com.evvonex.android.modules.giftCode.AppGiftCodeFragment
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.modules.mediaDetail.AppMediaDetailFragment
import br.com.evvonex.android.modules.player.moviePlayer.AppMoviePlayerActivity
import br.com.evvonex.android.modules.purchaseItem.AppPurchaseItemFragment
import br.com.evvonex.android.modules.verticalMediaListFragment.AppVerticalMediaListFragment
import br.com.evvonex.android.specifics.accountMenu.AccountMenuFragment
import br.com.evvonex.android.specifics.historyList.HistoryListFragment
import br.com.evvonex.android.specifics.more.MoreFragment
import br.com.evvonex.android.specifics.myLists.MyListsFragment
import br.com.evvonex.android.specifics.signIn.SignInFragment
import com.fennobex.chromeCast.ChromeCastModels
import com.fennobex.creditCard.CreditCardFragmentDelegate
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.giftCode.GiftCodeFragmentDelegate
import com.fennobex.misc.CredentialsHelper
import com.fennobex.misc.EncriptaVersionLock
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.getHistory.GetHistoryCall
import com.fennobex.player.moviePlayer.MoviePlayerViewModel
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity
import com.fennobex.verticalMediaList.VerticalMediaListSource
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), ToolbarContainer, CoreCoordinator {
    // Obtained through viewModels(), so it outlives configuration changes; hasShownHome,
    // currentlySelectedTabIndex and signInResult live here rather than in the activity for that
    // reason.
    val viewModel: MainActivityViewModel by viewModels()

    // Stays null when CastContext.getSharedInstance returns null; every use goes through ?. calls,
    // so Cast handling is skipped in that case.
    var castContext: CastContext? = null

    // Kept in a field so the very same instance can be removed in onDestroy; each Cast state
    // change is forwarded to updateCastButton.
    private val castStateListener = CastStateListener { updateCastButton(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the setup calls below, which reach views such as mediaRouteButton,
        // bottomNavigation and toolbar through synthetic properties of this layout.
        setContentView(R.layout.activity_main)

        // The URL is the versions.baseURL system property, or the built-in default when it is
        // unset, followed by /app/android.json; the activity itself is passed along.
        EncriptaVersionLock.verify(
            (System.getProperty("versions.baseURL") ?: "https://versions.example") + "/app/android.json",
            this
        )

        setupChromecast()
        setupNavigation()
        // Runs last because it may call showHome, which relies on the toolbar already being the
        // support action bar.
        initialize(savedInstanceState)
    }

    override fun onBackPressed() {
        // Only a ToolbarFragment on top gets the first chance to consume back; any other fragment,
        // or an empty container, goes straight to the default handling.
        val currentFragment = supportFragmentManager.fragments.lastOrNull() as? ToolbarFragment

        if (currentFragment?.onBackPressed() == true) {
            return
        }

        // The default handling pops the back stack, or finishes the activity when it is empty.
        super.onBackPressed()

        val backFragment = supportFragmentManager.fragments.lastOrNull() as? ToolbarFragment

        // The fragment uncovered by the pop is bound to this activity again and the toolbar and
        // bottom bar are redrawn from it, since the pop alone leaves them showing the removed
        // screen.
        backFragment?.apply {
            toolbarContainer = this@MainActivity
            toolbarContainer?.updateAllFromFragment(this as Fragment)
        }
    }

    private fun setupNavigation() {
        bottomNavigation.labelVisibilityMode = BottomNavigationView.LABEL_VISIBILITY_LABELED

        // Each tab rebuilds its screen as the new root through its show method. Returning true
        // marks the tapped item as selected, even for an id not handled here, which then changes
        // nothing else.
        bottomNavigation.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home_bottom_bar_item -> showHome()
                R.id.search_bottom_bar_item -> showSearch()
                R.id.more_bottom_bar_item -> showMore()
            }

            true
        }

        setSupportActionBar(toolbar)

        // Clears the default title so only what updateToolbarTitle sets appears.
        supportActionBar?.setTitle(null)
    }

    // Pops entries one by one, synchronously, until none remain, leaving only the fragment that
    // was added without addToBackStack, that is the current root, and then rebinds and redraws
    // from it as onBackPressed does.
    fun popToRoot() {
        while (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        }

        val rootFragment = supportFragmentManager.fragments.lastOrNull() as? ToolbarFragment

        rootFragment?.apply {
            toolbarContainer = this@MainActivity
            toolbarContainer?.updateAllFromFragment(this as Fragment)
        }
    }

    private fun initialize(savedInstanceState: Bundle?) {
        // A null bundle means a fresh start rather than a recreation; this branch then either
        // starts a sign-in or shows home, never both.
        if (savedInstanceState == null) {
            // hasAttemptedLogin lives on Application, so the automatic sign-in runs at most once
            // per process; it is set before the call so a second activity created meanwhile does
            // not start another attempt.
            if (OTTVS.currentUser == null && !Application.hasAttemptedLogin) {
                Application.hasAttemptedLogin = true

                val application = application as? Application
                // The answer goes through the view model, so the activity that is current when it
                // comes (a recreated one, or this one once started again) handles it below.
                val signInResult = viewModel.signInResult

                // The callback only stores the outcome; showing an error or home is left to the
                // observer below.
                application?.signInAndJoinDomain { error ->
                    signInResult.value = if (error == null) Result.success(Unit) else Result.failure(error)
                }
            } else if (!viewModel.hasShownHome) {
                // Skipped when this view model has already shown home.
                showHome()
            }
        } else {
            // On recreation the fragment manager has restored the container's fragment; only a
            // ToolbarFragment gets the toolbar and bottom bar rebuilt from it.
            val fragment = supportFragmentManager.findFragmentById(R.id.container)

            (fragment as? ToolbarFragment)?.let {
                updateAllFromFragment(fragment)
            }
        }

        // Registered in both branches, so a sign-in outcome that arrives after recreation still
        // reaches the current activity; the observer follows this activity's lifecycle.
        viewModel.signInResult.observe(this) { result ->
            val error = (result ?: return@observe).exceptionOrNull()
            // Clearing consumes the outcome, so a later activity observing the same view model
            // does not show the error or home a second time.
            viewModel.signInResult.value = null

            if (error != null) {
                // Only a handled credential error stops here, leaving the screen as it is; success
                // and every other error continue to the sync and home.
                if (handleSignInError(error)) {
                    return@observe
                }
            }

            syncWithTagManager()

            showHome()
        }
    }

    private fun setupChromecast() {
        CastButtonFactory.setUpMediaRouteButton(applicationContext, mediaRouteButton)

        castContext = CastContext.getSharedInstance()?.apply {
            addCastStateListener(castStateListener)
        }

        castContext?.let {
            updateCastButton(it.castState)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared cast context outlives this activity, so it must not keep the listener.
        castContext?.removeCastStateListener(castStateListener)
    }

    private fun handleSignInError(error: Throwable): Boolean {
        // The case is chosen by the exact localized message text. The two invalid-login messages
        // toast, call removeCredentials and return true, so home is not shown. Example: "No
        // internet connection" toasts and returns false, so home still opens; "No username or
        // password provided" returns false without a toast; any other message toasts and returns
        // false.
        when (error.localizedMessage) {
            "Sign in error. Check your username and/or password." -> {
                Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()

                CredentialsHelper.removeCredentials(this)

                return true
            }
            "Usuário ou senha inválida." -> {
                Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()

                CredentialsHelper.removeCredentials(this)

                return true
            }
            "No internet connection" -> {
                Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()

                return false
            }
            "No username or password provided" -> {
                return false
            }
            else -> {
                Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()

                return false
            }
        }
    }

    private fun syncWithTagManager() {
        // Passes the activity itself to the view model's sync.
        viewModel.syncWithTagManager(this)
    }

    // Replaces the container's content with fragment. resetBackStack pops every entry first,
    // addToBackStack lets back return to the previous screen, and enableTransitions adds slide
    // animations. Tab roots use reset true and add false; pushed screens use reset false and add
    // true.
    override fun showFragment(
        fragment: Fragment,
        enableTransitions: Boolean,
        resetBackStack: Boolean,
        addToBackStack: Boolean
    ) {
        // Once the manager is destroyed a transaction could not run, so the request is dropped.
        if (supportFragmentManager.isDestroyed) {
            return
        }

        // Keeps the fragment object across configuration changes, so the toolbar properties the
        // callers set on it are still there after recreation.
        fragment.retainInstance = true

        if (resetBackStack) {
            // popBackStackImmediate throws IllegalStateException after state has been saved; that
            // case is logged, any other exception is caught and ignored, and the replacement below
            // still goes ahead.
            try {
                supportFragmentManager.popBackStackImmediate(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            } catch (error: Exception) {
                when (error) {
                    is IllegalStateException -> Log.e("com.fennobex.error", error.localizedMessage)
                }
            }
        }

        val transaction = supportFragmentManager.beginTransaction()

        if (enableTransitions) {
            // The first animation applies to the entering fragment, the second to the leaving one.
            transaction.setCustomAnimations(
                R.anim.slide_right_left,
                R.anim.slide_left_right
            )
        }

        // commit is asynchronous, so the new fragment is not attached yet when the toolbar is
        // updated below; the update methods here read only properties already set on the fragment
        // object.
        transaction.replace(R.id.container, fragment).apply {
            if (addToBackStack) {
                addToBackStack(null)
            }

            commit()
        }

        (fragment as? ToolbarFragment)?.apply {
            // The same binding onBackPressed and popToRoot redo for the fragment left on top.
            toolbarContainer = this@MainActivity
        }

        updateAllFromFragment(fragment)
    }

    // Shows either the logo image or a text title, never both. isImage is checked first; a text
    // title enables the action bar title; a ToolbarTitle with neither flag enables an empty title.
    // A fragment that is not a ToolbarFragment gets neither title nor logo.
    override fun updateToolbarTitle(fragment: Fragment) {
        val toolbarFragment = fragment as? ToolbarFragment

        if (toolbarFragment == null) {
            supportActionBar?.title = null
            supportActionBar?.setDisplayShowTitleEnabled(false)

            logoImageView.setImageDrawable(null)
            logoImageView.visibility = View.GONE

            return
        }

        val toolbarTitle = toolbarFragment.toolbarTitle

        when {
            toolbarTitle?.isImage == true -> {
                supportActionBar?.title = null
                supportActionBar?.setDisplayShowTitleEnabled(false)

                // isImage is taken to mean image is non-null; if not, the !! throws.
                logoImageView.setImageResource(toolbarTitle!!.image!!)
                logoImageView.visibility = View.VISIBLE
            }
            toolbarTitle?.isText == true -> {
                supportActionBar?.title = toolbarTitle!!.title!!
                supportActionBar?.setDisplayShowTitleEnabled(true)

                logoImageView.setImageDrawable(null)
                logoImageView.visibility = View.GONE
            }
            else -> {
                supportActionBar?.title = null
                supportActionBar?.setDisplayShowTitleEnabled(true)

                logoImageView.setImageDrawable(null)
                logoImageView.visibility = View.GONE
            }
        }
    }

    // Only image buttons become visible; a text button is hidden and loses its listener exactly
    // like a missing one. Each click listener rereads the fragment's current button action at
    // click time, so a later action change takes effect without a redraw, while an image change
    // needs one.
    override fun updateToolbarButtons(fragment: Fragment) {
        val toolbarFragment = fragment as? ToolbarFragment

        if (toolbarFragment == null) {
            rightButton.visibility = View.GONE
            leftButton.visibility = View.GONE

            return
        }

        val rightToolbarButton = toolbarFragment.rightButton

        when {
            rightToolbarButton?.isImage == true -> {
                rightButton.setImageResource(rightToolbarButton!!.image!!)
                rightButton.visibility = View.VISIBLE

                rightButton.setOnClickListener {
                    toolbarFragment.rightButton?.action?.invoke()
                }
            }
            rightToolbarButton?.isText == true -> {
                rightButton.setImageDrawable(null)
                rightButton.visibility = View.GONE

                rightButton.setOnClickListener(null)
            }
            else -> {
                rightButton.setImageDrawable(null)
                rightButton.visibility = View.GONE

                rightButton.setOnClickListener(null)
            }
        }

        val leftToolbarButton = toolbarFragment.leftButton

        when {
            leftToolbarButton?.isImage == true -> {
                // Same handling as the right button, applied to leftButton.
                leftButton.setImageResource(leftToolbarButton!!.image!!)
                leftButton.visibility = View.VISIBLE

                leftButton.setOnClickListener {
                    toolbarFragment.leftButton?.action?.invoke()
                }
            }
            leftToolbarButton?.isText == true -> {
                leftButton.setImageDrawable(null)
                leftButton.visibility = View.GONE

                leftButton.setOnClickListener(null)
            }
            else -> {
                leftButton.setImageDrawable(null)
                leftButton.visibility = View.GONE

                leftButton.setOnClickListener(null)
            }
        }
    }

    // For a ToolbarFragment the return leaves updateBottomBar itself, since apply is inline, so
    // the line below only runs for other fragments, which always show the bar.
    override fun updateBottomBar(fragment: Fragment) {
        (fragment as? ToolbarFragment)?.apply {
            if (showsBottomBar) {
                bottomNavigation.visibility = View.VISIBLE
            } else {
                bottomNavigation.visibility = View.GONE
            }

            return
        }

        bottomNavigation.visibility = View.VISIBLE
    }

    private fun updateCastButton(castState: Int) {
    }

    fun showHome() {
        // hasShownHome lets initialize skip a second home on a later fresh start with this view
        // model.
        viewModel.hasShownHome = true
        // The same number is passed to newInstance below as the section location id.
        viewModel.currentlySelectedTabIndex = 9110

        val appHorizontalListFragment = AppHorizontalListFragment
            .newInstance(9110)
            .apply {
                showsBottomBar = true

                toolbarTitle = ToolbarTitle(title = null, image = R.drawable.logo_evvonex)

                rightButton = ToolbarButton(
                    null,
                    image = R.drawable.user_icon,
                    action = {
                        if (OTTVS.currentUser == null) {
                            (lifecycleActivity as MainActivity).showSignIn()
                        } else {
                            (lifecycleActivity as MainActivity).showAccountMenu()
                        }
                    }
                )
            }

        // No transition and a full reset make home the new root, dropping any pushed screens.
        showFragment(
            fragment = appHorizontalListFragment,
            enableTransitions = false,
            resetBackStack = true,
            addToBackStack = false
        )
    }

    private fun showAccountMenu() {
        // Pushed on top of the current screen, so back returns to it.
        showFragment(
            fragment = AccountMenuFragment.newInstance(),
            enableTransitions = true,
            resetBackStack = false,
            addToBackStack = true
        )
    }

    private fun showSignIn() {
        showFragment(
            fragment = SignInFragment.newInstance(),
            enableTransitions = true,
            resetBackStack = false,
            addToBackStack = true
        )
    }

    fun showSearch() {
        viewModel.currentlySelectedTabIndex = 1

        val bundle = Bundle().apply {
            // The list fragment receives its source as the enum's raw value, plus a media type.
            putInt("source", VerticalMediaListSource.SEARCH.rawValue)
            putInt("mediaType", 11)
        }

        val searchFragment = AppVerticalMediaListFragment.newInstance(bundle).apply {
            toolbarTitle = ToolbarTitle(title = "Busca", image = null)

            showsBottomBar = true
        }

        showFragment(
            fragment = searchFragment,
            enableTransitions = false,
            resetBackStack = true,
            addToBackStack = false
        )
    }

    fun showMyMovies() {
        // Unlike home and search, this screen does not set showsBottomBar.
        viewModel.currentlySelectedTabIndex = 2

        // Created without a request type, whereas showHistory asks for RECENTS.
        val historyListFragment = HistoryListFragment.newInstance().apply {
            toolbarTitle = ToolbarTitle(title = "Meus Filmes", image = null)
        }

        showFragment(
            fragment = historyListFragment,
            enableTransitions = false,
            resetBackStack = true,
            addToBackStack = false
        )
    }

    fun showMore() {
        viewModel.currentlySelectedTabIndex = 3

        val moreFragment = MoreFragment.newInstance().apply {
            toolbarTitle = ToolbarTitle(title = "Mais", image = null)
        }

        showFragment(
            fragment = moreFragment,
            enableTransitions = false,
            resetBackStack = true,
            addToBackStack = false
        )
    }

    fun showMyLists() {
        // Pushed with a transition, so back returns to the screen below.
        val myListsFragment = MyListsFragment.newInstance().apply {
            toolbarTitle = ToolbarTitle(title = "Minhas Listas", image = null)
        }

        showFragment(
            fragment = myListsFragment,
            enableTransitions = true,
            resetBackStack = false,
            addToBackStack = true
        )
    }

    fun showHistory() {
        val historyListFragment = HistoryListFragment.newInstance(GetHistoryCall.RequestType.RECENTS).apply {
            toolbarTitle = ToolbarTitle(title = "Histórico", image = null)
        }

        showFragment(
            fragment = historyListFragment,
            enableTransitions = true,
            resetBackStack = false,
            addToBackStack = true
        )
    }

    override fun showHorizontalList(sectionLocationId: Int) {
        // Pushed as a deeper list, with the horizontal toolbar logo instead of the home one.
        val horizontalListFragment = AppHorizontalListFragment.newInstance(sectionLocationId).apply {
            toolbarTitle = ToolbarTitle(title = null, image = R.drawable.toolbar_logo_evvonex_horizontal)
        }

        showFragment(
            fragment = horizontalListFragment,
            enableTransitions = true,
            resetBackStack = false,
            addToBackStack = true
        )
    }

    override fun showVerticalList(sectionId: Int) {
        val bundle = Bundle().apply {
            // The SECTION source plus the section id, under the same keys the search screen uses
            // for its source.
            putInt("source", VerticalMediaListSource.SECTION.rawValue)
            putInt("sectionId", sectionId)
        }

        showFragment(
            fragment = AppVerticalMediaListFragment.newInstance(bundle),
            enableTransitions = true,
            resetBackStack = false,
            addToBackStack = true
        )
    }

    override fun showMediaDetail(mediaId: Int, includeDisabled: Boolean) {
        showFragment(
            fragment = AppMediaDetailFragment.newInstance(mediaId.toString(), includeDisabled).apply {
                showsBottomBar = false
            },
            enableTransitions = true,
            resetBackStack = false,
            addToBackStack = true
        )
    }

    override fun showMediaDetail(uniqueName: String, includeDisabled: Boolean) {
        TODO("Not yet implemented")
    }

    override fun playMainMediaOf(mediaId: Int) {
        // An active cast session takes the media to the cast device instead of the local player
        if (castContext?.sessionManager?.currentSession != null) {
            castMainMediaOf(mediaId = mediaId)

            return
        }

        // Without a Cast session the local player opens with the media id as a String and an ad
        // tag URL in which the id fills both the vid and cust_params values.
        startActivity(
            Intent(
                this,
                AppMoviePlayerActivity::class.java
            ).apply {
                putExtra("source", MoviePlayerViewModel.Source.MEDIA)

                putExtra("targetId", mediaId.toString())

                putExtra(
                    "vastURL",
                    "https://pubads.g.doubleclick.net/gampad/ads?iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT&description_url=http%3A%2F%2Fwww.app.example&tfcd=0&npa=0&sz=640x480&gdfp_req=1&output=vast&unviewed_position_start=1&env=vp&impl=s&correlator=&cmsid=YOUR_CMS_ID&vid=$mediaId&cust_params=mediaId%3D$mediaId"
                )

                (EvvoNexAdSettings.default.insertionInterval)?.apply {
                    putExtra("evvonex_insertion_interval", this)
                }
            }
        )
    }

    override fun playMainMediaOf(uniqueName: String) {
        TODO("Not yet implemented")
    }

    override fun playTrailerOf(mediaId: Int) {
        // Trailers always open the local player, even during a Cast session, and carry no ad URL.
        startActivity(
            Intent(
                this,
                AppMoviePlayerActivity::class.java
            ).apply {
                putExtra("source", MoviePlayerViewModel.Source.TRAILER)

                putExtra("targetId", mediaId.toString())
            }
        )
    }

    override fun castMainMediaOf(mediaId: Int) {
        // Opens the Cast activity with the media id as a String and the custom message namespace
        // the receiver exchanges messages on.
        startActivity(
            Intent(
                this,
                AppChromeCastActivity::class.java
            ).apply {
                putExtra("source", ChromeCastModels.Source.MEDIA)

                putExtra("targetId", mediaId.toString())
                putExtra("namespace", "urn:x-cast:com.fennobex.Looke.cast.extras")
            }
        )
    }

    override fun castStreamingLiveEvent(liveEventId: Int) {
        TODO("Not yet implemented")
    }

    override fun playStreamingLiveEvent(liveEventId: Int) {
        // Live events open the local player with the LIVE_EVENT source and no ad URL.
        startActivity(
            Intent(
                this,
                AppMoviePlayerActivity::class.java
            ).apply {
                putExtra("source", MoviePlayerViewModel.Source.LIVE_EVENT)

                putExtra("targetId", liveEventId.toString())
            }
        )
    }

    override fun playStreamingLiveEventGrid(liveEventGridId: Int) {
        // Same as playStreamingLiveEvent, but the id names a live event grid.
        startActivity(
            Intent(
                this,
                AppMoviePlayerActivity::class.java
            ).apply {
                putExtra("source", MoviePlayerViewModel.Source.LIVE_EVENT_GRID)

                putExtra("targetId", liveEventGridId.toString())
            }
        )
    }

    override fun showNoUserAlert() {
    }

    override fun showNoPlanAlert(minimumPlanTier: Int) {
        TODO("Not yet implemented")
    }

    override fun showWrongPlanAlert(minimumPlanTier: Int) {
    }

    override fun showCreditCardInput(delegate: Any?) {
        // delegate arrives as Any?; a value that is not a CreditCardFragmentDelegate becomes null.
        // Only the fragment is passed, so the other flags take the defaults declared in the
        // interface.
        showFragment(AppCreditCardFragment().apply { this.delegate = delegate as? CreditCardFragmentDelegate })
    }

    override fun showRentRequiredAlert() {
    }

    override fun showPurchaseItem(mediaId: Int, transactionType: Int) {
        // Passes only the fragment, so the other flags take the interface's declared defaults, as
        // showCreditCardInput does.
        showFragment(AppPurchaseItemFragment.newInstance(mediaId, transactionType))
    }

    override fun showGiftCodeInput(delegate: Any?) {
        // A delegate that is not a GiftCodeFragmentDelegate is set to null on the fragment.
        showFragment(AppGiftCodeFragment().apply { this.delegate = delegate as? GiftCodeFragmentDelegate })
    }

    // A finished download plays from the device, found by its media id.
    override fun playOfflineMainMediaOf(mediaId: Int) {
        startActivity(
            Intent(
                this,
                AppMoviePlayerActivity::class.java
            ).apply {
                // Carries the same two extras as the trailer path, with the OFFLINE_MEDIA source.
                putExtra("source", MoviePlayerViewModel.Source.OFFLINE_MEDIA)

                putExtra("targetId", mediaId.toString())
            }
        )
    }

    override fun showVideoProblemsAlert() {
    }
}
