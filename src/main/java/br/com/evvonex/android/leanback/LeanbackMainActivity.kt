/*
 * Runs the TV app's single-container navigation: screens are fragments swapped into one container,
 * and a shared toolbar (text title or logo image, plus left and right image buttons) is redrawn
 * from whichever fragment is shown. On a fresh start it either makes a one-time sign-in attempt
 * through the application, routing the answer through the view model's signInResult, or shows home
 * directly. After a recreation it only redraws the toolbar from the fragment already in the
 * container. Fragments ask to navigate through the coordinator overrides, which either build a
 * fragment and pass it to showFragment or start the movie player activity with source and target
 * extras. Every fragment that goes through showFragment gets this activity as its toolbar
 * container, so its buttons and back handling can call back here.
 */
package br.com.evvonex.android.leanback

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import br.com.evvonex.android.Application
import br.com.evvonex.android.EvvoNexAdSettings
import br.com.evvonex.android.R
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
import com.fennobex.creditCard.CreditCardFragmentDelegate
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.giftCode.GiftCodeFragmentDelegate
import com.fennobex.misc.CredentialsHelper
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.getHistory.GetHistoryCall
import com.fennobex.player.moviePlayer.MoviePlayerViewModel
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity
import com.fennobex.verticalMediaList.VerticalMediaListSource

/**
 * Serves both as the coordinator that fragments ask to navigate and as the toolbar container they
 * ask to redraw; the update methods read the title and button fields straight off the given
 * fragment.
 */
class LeanbackMainActivity: AppCompatActivity(), CoreCoordinator, ToolbarContainer {
    /**
     * Holds hasShownHome, currentlySelectedTabIndex and signInResult, which outlive a recreated
     * activity, so a sign-in answer or the home-shown flag is not lost on rotation.
     */
    val viewModel: LeanbackMainActivityViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leanback_main)
        // Must follow setContentView, because it looks up the toolbar in that layout.
        setupNavigation()

        // A null bundle means a first creation. Otherwise the fragment manager restores the
        // container's fragment by itself, and only the toolbar needs redrawing.
        if (savedInstanceState == null) {
            if (
                OTTVS.currentUser == null &&
                !Application.hasAttemptedLogin
            ) {
                // The flag is set before the call, so any later fresh creation that reads it takes
                // the other branch instead of starting a second sign-in.
                Application.hasAttemptedLogin = true

                // The answer goes through the view model, so the activity that is current when it
                // comes (a recreated one, or this one once started again) handles it below.
                val signInResult = viewModel.signInResult

                (application as? Application)?.signInAndJoinDomain { error ->
                    signInResult.value = if (error == null) Result.success(Unit) else Result.failure(error)
                }
            } else if (!viewModel.hasShownHome) {
                // Reached when a user is already signed in, or a login was already attempted, and
                // this view model has not shown home yet.
                showHome()
            }
        } else {
            (supportFragmentManager.findFragmentById(
                R.id.container
            ) as? ToolbarFragment)?.let {
                // The new layout's toolbar views carry none of the old title or button state, so
                // they are rebuilt from the restored fragment.
                updateAllFromFragment(it as Fragment)
            }
        }

        // The observer is registered on every creation, recreations included, so an answer stored
        // while the activity was being recreated reaches the new instance once it is started.
        viewModel.signInResult.observe(this) { result ->
            val error = (result ?: return@observe).exceptionOrNull()
            // Clearing right after reading makes each answer handled once. Without it, a later
            // recreation would deliver the same result again and repeat the toast and showHome.
            viewModel.signInResult.value = null

            // Both outcomes end on the home screen. A failure differs only by the toast and the
            // credential removal.
            if (error == null) {
                showHome()
            } else {
                // An error with exactly this message is excluded: there are no stored credentials,
                // so there is nothing to report or remove.
                if (
                    error.localizedMessage !=
                    "No username or password provided"
                ) {
                    Toast.makeText(
                        this,
                        error.localizedMessage,
                        Toast.LENGTH_SHORT,
                    ).show()
                    // Removes the stored credentials after a failed sign-in that had them.
                    CredentialsHelper.removeCredentials(
                        this,
                    )
                }

                showHome()
            }
        }
    }

    override fun onBackPressed() {
        // Until home is shown the manager holds no fragments, and back goes to the activity.
        // The top fragment gets the first chance at back, and returning true consumes the event.
        if (supportFragmentManager.fragments.lastOrNull() is ToolbarFragment) {
            // last() cannot throw here, because lastOrNull just returned a ToolbarFragment.
            if ((supportFragmentManager.fragments.last() as ToolbarFragment)
                .onBackPressed()
            ) {
                return
            }
        }

        // The default handling pops the back stack, or leaves the activity when the stack is
        // empty. The fragment this reveals then gets this activity as its container again, and the
        // toolbar is redrawn from it.
        super.onBackPressed()

        (supportFragmentManager.fragments.lastOrNull() as? ToolbarFragment)?.toolbarContainer = this
        (supportFragmentManager.fragments.lastOrNull() as? ToolbarFragment)
            ?.toolbarContainer?.updateAllFromFragment(
                supportFragmentManager.fragments.last()
            )
    }

    /**
     * Installs the layout's toolbar as the action bar and blanks the title, so nothing shows until
     * a fragment supplies one.
     */
    private fun setupNavigation() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(null as String?)
    }

    /**
     * Pops each back-stack entry synchronously, one at a time. What remains is the fragment from
     * the last transaction that was not added to the back stack, for example home or More.
     */
    fun popToRoot() {
        while (supportFragmentManager.backStackEntryCount > 0) {
            // Each pop runs immediately, so the redraw below sees the final top fragment.
            supportFragmentManager.popBackStackImmediate()
        }

        (supportFragmentManager.fragments.last() as? ToolbarFragment)
            ?.toolbarContainer?.updateAllFromFragment(
                supportFragmentManager.fragments.last()
            )
    }

    /**
     * Swaps the container's content and redraws the toolbar. Example: showHome passes (false,
     * true, false), so the stack is emptied, home replaces whatever was shown, and back from home
     * leaves the activity.
     */
    override fun showFragment(
        fragment: Fragment,
        enableTransitions: Boolean,
        resetBackStack: Boolean,
        addToBackStack: Boolean,
    ) {
        // The toolbar title and buttons are assigned as plain properties, not as arguments, so the
        // instance itself must be kept across recreation for them to survive.
        fragment.retainInstance = true

        if (resetBackStack) {
            // A null name with the inclusive flag pops every entry before the replace, so the new
            // fragment becomes the root.
            supportFragmentManager.popBackStackImmediate(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }

        supportFragmentManager
            .beginTransaction()
            .also {
                if (enableTransitions) {
                    // Only enter and exit animations are given, so pops use no custom animation.
                    it.setCustomAnimations(
                        R.anim.slide_right_left,
                        R.anim.slide_left_right,
                    )
                }
            }
            .replace(R.id.container, fragment)
            .also {
                if (addToBackStack) {
                    // Each entry gets no name, so it can only be popped by position or all at
                    // once.
                    it.addToBackStack(null)
                }
            }
            .commit()

        (fragment as? ToolbarFragment)?.toolbarContainer = this

        // commit only schedules the replace, so the toolbar is redrawn from the passed fragment
        // rather than from the container.
        updateAllFromFragment(fragment)
    }

    override fun updateToolbarTitle(fragment: Fragment) {
        // The margin is reset first, so an offset from a previous fragment with a left button does
        // not carry over to the next one.
        findViewById<Toolbar>(R.id.toolbar)?.titleMarginStart = 0
        if (fragment !is ToolbarFragment) {
            supportActionBar?.setTitle(null as String?)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            findViewById<ImageView>(R.id.logoImageView)
                .setImageDrawable(null)
            findViewById<ImageView>(R.id.logoImageView)
                .visibility = View.GONE

            return
        }

        val toolbarTitle = fragment.toolbarTitle

        // Image title: the logo view shows the drawable and the text title is turned off.
        if (toolbarTitle?.isImage() == true) {
            val image = toolbarTitle.image!!
            supportActionBar?.setTitle(null as String?)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            findViewById<ImageView>(R.id.logoImageView)
                .setImageResource(image)
            findViewById<ImageView>(R.id.logoImageView)
                .visibility = View.VISIBLE

        } else if (toolbarTitle?.isText() == true) {
            // With a left button, the text title is pushed right by one action-bar height plus 16
            // pixels (not dp) to clear the button. For example, a 56dp action bar at density 2
            // gives 112 + 16 = 128 px.
            if (fragment.leftButton != null) {
                val typedValue = TypedValue()
                // resolveRefs is true, so resourceId names the dimension resource that
                // getDimensionPixelSize reads.
                theme.resolveAttribute(
                    R.attr.actionBarSize,
                    typedValue,
                    true
                )
                findViewById<Toolbar>(R.id.toolbar)?.titleMarginStart =
                    resources.getDimensionPixelSize(typedValue.resourceId) + 16
            }

            val text = toolbarTitle.title!!
            supportActionBar?.setTitle(text)
            supportActionBar?.setDisplayShowTitleEnabled(true)
            findViewById<ImageView>(R.id.logoImageView)
                .setImageDrawable(null)
            findViewById<ImageView>(R.id.logoImageView)
                .visibility = View.GONE
        } else {
            // A fragment with no title, or one that is neither image nor text, gets an empty title
            // and no logo.
            supportActionBar?.setTitle(null as String?)
            supportActionBar?.setDisplayShowTitleEnabled(true)
            findViewById<ImageView>(R.id.logoImageView)
                .setImageDrawable(null)
            findViewById<ImageView>(R.id.logoImageView)
                .visibility = View.GONE
        }
    }

    /**
     * Each side works the same way. Only image buttons are shown. Text buttons, buttons of neither
     * kind and absent buttons all hide the view and drop its listener, so a text button is never
     * drawn.
     */
    override fun updateToolbarButtons(fragment: Fragment) {
        if (fragment !is ToolbarFragment) {
            findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
            findViewById<ImageButton>(R.id.leftButton).visibility = View.GONE
            return
        }

        fragment.rightButton?.let { button ->
            if (button.isImage()) {
                button.image!!.let {
                    findViewById<ImageButton>(R.id.rightButton)
                        .setImageResource(it)
                    findViewById<ImageButton>(R.id.rightButton)
                        .visibility = View.VISIBLE

                    // The listener reads fragment.rightButton when tapped, so a later reassignment
                    // of that field changes the action, but not the icon, without a redraw.
                    findViewById<ImageButton>(R.id.rightButton)
                        .setOnClickListener { fragment.rightButton?.action?.invoke() }
                }
            } else if (button.isText()) {
                findViewById<ImageButton>(R.id.rightButton)
                    .setImageDrawable(null)
                findViewById<ImageButton>(R.id.rightButton)
                    .visibility = View.GONE
                findViewById<ImageButton>(R.id.rightButton)
                    .setOnClickListener(null)
            } else {
                findViewById<ImageButton>(R.id.rightButton)
                    .setImageDrawable(null)
                findViewById<ImageButton>(R.id.rightButton)
                    .visibility = View.GONE
                findViewById<ImageButton>(R.id.rightButton)
                    .setOnClickListener(null)
            }
        } ?: run {
            findViewById<ImageButton>(R.id.rightButton)
                .setImageDrawable(null)
            findViewById<ImageButton>(R.id.rightButton)
                .visibility = View.GONE
            findViewById<ImageButton>(R.id.rightButton)
                .setOnClickListener(null)
        }

        fragment.leftButton?.let { button ->
            if (button.isImage()) {
                button.image!!.let {
                    findViewById<ImageButton>(R.id.leftButton)
                        .setImageResource(it)
                    findViewById<ImageButton>(R.id.leftButton)
                        .visibility = View.VISIBLE

                    // The listener looks up the left button again at tap time, like the right one.
                    findViewById<ImageButton>(R.id.leftButton)
                        .setOnClickListener { fragment.leftButton?.action?.invoke() }
                }
            } else if (button.isText()) {
                findViewById<ImageButton>(R.id.leftButton)
                    .setImageDrawable(null)
                findViewById<ImageButton>(R.id.leftButton)
                    .visibility = View.GONE
                findViewById<ImageButton>(R.id.leftButton)
                    .setOnClickListener(null)
            } else {
                findViewById<ImageButton>(R.id.leftButton)
                    .setImageDrawable(null)
                findViewById<ImageButton>(R.id.leftButton)
                    .visibility = View.GONE
                findViewById<ImageButton>(R.id.leftButton)
                    .setOnClickListener(null)
            }
        } ?: run {
            findViewById<ImageButton>(R.id.leftButton)
                .setImageDrawable(null)
            findViewById<ImageButton>(R.id.leftButton)
                .visibility = View.GONE
            findViewById<ImageButton>(R.id.leftButton)
                .setOnClickListener(null)
        }
    }

    override fun updateBottomBar(fragment: Fragment) {}

    /**
     * Builds a new home fragment each time and makes it the root, with tab index 0.
     */
    fun showHome() {
        viewModel.hasShownHome = true
        viewModel.currentlySelectedTabIndex = 0

        // Section location of the home screen
        AppHorizontalListFragment.newInstance(
            9110
        ).let {
            it.showsBottomBar = true
            it.toolbarTitle = ToolbarTitle(
                null,
                R.drawable.logo_evvonex,
            )
            it.rightButton = ToolbarButton(
                null,
                R.drawable.user_icon,
                {
                    // The user is checked when the button is tapped, so signing in after home is
                    // built switches this button from sign-in to the account menu without
                    // rebuilding home.
                    if (OTTVS.currentUser == null) {
                        (it.lifecycleActivity as LeanbackMainActivity)
                            .showSignIn()
                    } else {
                        (it.lifecycleActivity as LeanbackMainActivity)
                            .showAccountMenu()
                    }
                },
            )
            it.leftButton = ToolbarButton(
                null,
                R.drawable.hamburguer_menu_icon,
                {
                    // showNow commits the menu dialog synchronously. Indices 0 to 3 map to home,
                    // search, my movies and more, and any other index is ignored. The same mapping
                    // is repeated in the other three tab screens and must be kept in step with
                    // them.
                    LeanbackMenuFragment(
                        object: LeanbackMenuFragment.Delegate {
                            override fun onItemSelected(index: Int) {
                                when (index) {
                                    0 -> showHome()
                                    1 -> showSearch()
                                    2 -> showMyMovies()
                                    3 -> showMore()
                                }
                            }
                        }
                    ).showNow(
                        supportFragmentManager,
                        "LeanbackMenuFragment",
                    )
                },
            )

            showFragment(
                it,
                enableTransitions = false,
                resetBackStack = true,
                addToBackStack = false,
            )
        }
    }

    fun showAccountMenu() {
        AccountMenuFragment.newInstance().let {
            showFragment(
                it,
                enableTransitions = true,
                resetBackStack = false,
                addToBackStack = true,
            )
        }
    }

    fun showSignIn() {
        SignInFragment.newInstance().let {
            showFragment(
                it,
                enableTransitions = true,
                resetBackStack = false,
                addToBackStack = true,
            )
        }
    }

    /**
     * Unlike home and More, search is stacked on the current screen, so back returns to it, and
     * each repeated menu pick adds another entry.
     */
    fun showSearch() {
        viewModel.currentlySelectedTabIndex = 1

        AppVerticalMediaListFragment.newInstance(
            Bundle().also {
                it.putInt(
                    "source",
                    VerticalMediaListSource.SEARCH.rawValue,
                )
                it.putInt(
                    "mediaType",
                    11,
                )
            }
        ).let {
            it.toolbarTitle = ToolbarTitle(
                "Busca",
                null,
            )
            it.showsBottomBar = true
            it.leftButton = ToolbarButton(
                null,
                R.drawable.hamburguer_menu_icon,
                {
                    LeanbackMenuFragment(
                        object: LeanbackMenuFragment.Delegate {
                            override fun onItemSelected(index: Int) {
                                when (index) {
                                    0 -> showHome()
                                    1 -> showSearch()
                                    2 -> showMyMovies()
                                    3 -> showMore()
                                }
                            }
                        }
                    ).showNow(
                        supportFragmentManager,
                        "LeanbackMenuFragment",
                    )
                },
            )

            showFragment(
                it,
                enableTransitions = true,
                resetBackStack = false,
                addToBackStack = true,
            )
        }
    }

    /**
     * Stacked like search. This is the default history list, while showHistory asks for the
     * recents request type.
     */
    fun showMyMovies() {
        viewModel.currentlySelectedTabIndex = 2

        HistoryListFragment.newInstance().let {
            it.toolbarTitle = ToolbarTitle(
                "Meus Filmes",
                null,
            )
            it.leftButton = ToolbarButton(
                null,
                R.drawable.hamburguer_menu_icon,
                {
                    LeanbackMenuFragment(
                        object: LeanbackMenuFragment.Delegate {
                            override fun onItemSelected(index: Int) {
                                when (index) {
                                    0 -> showHome()
                                    1 -> showSearch()
                                    2 -> showMyMovies()
                                    3 -> showMore()
                                }
                            }
                        }
                    ).showNow(
                        supportFragmentManager,
                        "LeanbackMenuFragment",
                    )
                },
            )

            showFragment(
                it,
                enableTransitions = true,
                resetBackStack = false,
                addToBackStack = true,
            )
        }
    }

    /**
     * Like home, More clears the stack and is not added to it, so back from More leaves the
     * activity.
     */
    fun showMore() {
        viewModel.currentlySelectedTabIndex = 3

        MoreFragment.newInstance().let {
            it.toolbarTitle = ToolbarTitle(
                "Mais",
                null,
            )
            it.leftButton = ToolbarButton(
                null,
                R.drawable.hamburguer_menu_icon,
                {
                    LeanbackMenuFragment(
                        object: LeanbackMenuFragment.Delegate {
                            override fun onItemSelected(index: Int) {
                                when (index) {
                                    0 -> showHome()
                                    1 -> showSearch()
                                    2 -> showMyMovies()
                                    3 -> showMore()
                                }
                            }
                        }
                    ).showNow(
                        supportFragmentManager,
                        "LeanbackMenuFragment",
                    )
                },
            )

            showFragment(
                it,
                enableTransitions = false,
                resetBackStack = true,
                addToBackStack = false,
            )
        }
    }

    /**
     * No buttons are set, so both toolbar buttons are hidden and the title margin stays 0.
     */
    fun showMyLists() {
        MyListsFragment.newInstance().let {
            it.toolbarTitle = ToolbarTitle(
                "Minhas Listas",
                null,
            )
            showFragment(
                it,
                enableTransitions = true,
                resetBackStack = false,
                addToBackStack = true,
            )
        }
    }

    /**
     * Asks the history list for recents. Like showMyLists, it has no buttons.
     */
    fun showHistory() {
        HistoryListFragment.newInstance(
            GetHistoryCall.RequestType.RECENTS
        ).let {
            it.toolbarTitle = ToolbarTitle(
                "Histórico",
                null,
            )
            showFragment(
                it,
                enableTransitions = true,
                resetBackStack = false,
                addToBackStack = true,
            )
        }
    }

    /**
     * Shows the logo title and no buttons, and leaves showsBottomBar untouched, unlike the home
     * instance.
     */
    override fun showHorizontalList(sectionLocationId: Int) {
        AppHorizontalListFragment.newInstance(sectionLocationId)
            .let {
                it.toolbarTitle = ToolbarTitle(
                    null,
                    R.drawable.logo_evvonex,
                )
                showFragment(
                    it,
                    enableTransitions = true,
                    resetBackStack = false,
                    addToBackStack = true,
                )
            }
    }

    /**
     * No toolbar title is set, so updateToolbarTitle takes its empty-title branch for this screen.
     */
    override fun showVerticalList(sectionId: Int) {
        AppVerticalMediaListFragment.newInstance(
            Bundle().also {
                it.putInt(
                    "source",
                    VerticalMediaListSource.SECTION.rawValue,
                )
                it.putInt(
                    "sectionId",
                    sectionId,
                )
            }
        ).let {
            showFragment(
                it,
                enableTransitions = true,
                resetBackStack = false,
                addToBackStack = true,
            )
        }
    }

    /**
     * The id is passed as a string. The positional flags mean transitions on, no reset, and added
     * to the back stack.
     */
    override fun showMediaDetail(mediaId: Int, includeDisabled: Boolean) {
        AppMediaDetailFragment.newInstance(
            mediaId.toString(),
            includeDisabled,
        ).let {
            it.showsBottomBar = false
            showFragment(it, true, false, true)
        }
    }

    override fun showMediaDetail(uniqueName: String, includeDisabled: Boolean) {
        TODO("Not yet implemented")
    }

    /**
     * Plays in a separate activity, so the fragment stack and toolbar stay as they are. The media
     * id is passed as a string and is also interpolated into the ad tag URL.
     */
    override fun playMainMediaOf(mediaId: Int) {
        Intent(
            this,
            AppMoviePlayerActivity::class.java,
        ).also {
            it.putExtra(
                "source",
                MoviePlayerViewModel.Source.MEDIA,
            )
            it.putExtra(
                "targetId",
                mediaId.toString(),
            )
            it.putExtra(
                "vastURL",
                "https://pubads.g.doubleclick.net/gampad/ads?iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT&description_url=http%3A%2F%2Fwww.moviestream.example&tfcd=0&npa=0&sz=640x480&gdfp_req=1&output=vast&unviewed_position_start=1&env=vp&impl=s&correlator=&cmsid=YOUR_CMS_ID&vid=$mediaId&cust_params=mediaId%3D$mediaId"
            )

            // Added only when the default ad settings define an interval. Otherwise the extra is
            // absent.
            EvvoNexAdSettings.default.insertionInterval?.let { interval ->
                it.putExtra(
                    "evvonex_insertion_interval",
                    interval,
                )
            }
        }.also {
            startActivity(it)
        }
    }

    override fun playMainMediaOf(uniqueName: String) {
        TODO("Not yet implemented")
    }

    /**
     * Same extras as online playback except the source, and without any ad URL or interval.
     */
    override fun playOfflineMainMediaOf(mediaId: Int) {
        Intent(
            this,
            AppMoviePlayerActivity::class.java,
        ).also {
            it.putExtra(
                "source",
                MoviePlayerViewModel.Source.OFFLINE_MEDIA,
            )
            it.putExtra(
                "targetId",
                mediaId.toString(),
            )
        }.also {
            startActivity(it)
        }
    }

    /**
     * Trailers get no ad extras either.
     */
    override fun playTrailerOf(mediaId: Int) {
        Intent(
            this,
            AppMoviePlayerActivity::class.java,
        ).also {
            it.putExtra(
                "source",
                MoviePlayerViewModel.Source.TRAILER,
            )
            it.putExtra(
                "targetId",
                mediaId.toString(),
            )
        }.also {
            startActivity(it)
        }
    }

    override fun castMainMediaOf(mediaId: Int) {
        TODO("Not yet implemented")
    }

    /**
     * The live-event id also travels in targetId, and source tells the player which kind of id it
     * is.
     */
    override fun playStreamingLiveEvent(liveEventId: Int) {
        Intent(
            this,
            AppMoviePlayerActivity::class.java,
        ).also {
            it.putExtra(
                "source",
                MoviePlayerViewModel.Source.LIVE_EVENT,
            )
            it.putExtra(
                "targetId",
                liveEventId.toString(),
            )
        }.also {
            startActivity(it)
        }
    }

    override fun castStreamingLiveEvent(liveEventId: Int) {
        TODO("Not yet implemented")
    }

    /**
     * The grid id uses the same targetId key, told apart by the LIVE_EVENT_GRID source.
     */
    override fun playStreamingLiveEventGrid(liveEventGridId: Int) {
        Intent(
            this,
            AppMoviePlayerActivity::class.java,
        ).also {
            it.putExtra(
                "source",
                MoviePlayerViewModel.Source.LIVE_EVENT_GRID,
            )
            it.putExtra(
                "targetId",
                liveEventGridId.toString(),
            )
        }.also {
            startActivity(it)
        }
    }

    /**
     * Uses the interface's default values for the transition and back-stack flags.
     */
    override fun showPurchaseItem(mediaId: Int, transactionType: Int) {
        showFragment(AppPurchaseItemFragment.newInstance(mediaId, transactionType))
    }

    /**
     * minimumPlanTier is not passed on, so wrong-plan and no-plan alerts lead to the same place.
     */
    override fun showWrongPlanAlert(minimumPlanTier: Int) {
        showSubscriptionOptions()
    }

    override fun showNoPlanAlert(minimumPlanTier: Int) {
        showSubscriptionOptions()
    }

    fun showSubscriptionOptions() {

    }

    override fun showCreditCardInput(delegate: Any?) {
        // The delegate is cast with as?, so an object of another type leaves the fragment with a
        // null delegate instead of throwing.
        showFragment(AppCreditCardFragment().apply { this.delegate = delegate as? CreditCardFragmentDelegate })
    }

    override fun showGiftCodeInput(delegate: Any?) {
        // Same pattern as the credit-card input, with the gift-code delegate type.
        showFragment(AppGiftCodeFragment().apply { this.delegate = delegate as? GiftCodeFragmentDelegate })
    }

    override fun showRentRequiredAlert() {

    }

    override fun showVideoProblemsAlert() {

    }

    override fun showNoUserAlert() {

    }
}
