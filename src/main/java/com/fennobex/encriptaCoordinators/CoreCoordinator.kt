/*
 * Declares the navigation actions that screens and deep links ask for: showing fragments and
 * alerts, opening media details and lists, starting playback or casting, and opening purchase and
 * payment input.
 */
package com.fennobex.encriptaCoordinators

import androidx.fragment.app.Fragment

interface CoreCoordinator {
    /**
     * By default a fragment is shown with transitions, placed on top of the existing back stack
     * and added to it.
     */
    fun showFragment(fragment: Fragment, enableTransitions: Boolean = true, resetBackStack: Boolean = false, addToBackStack: Boolean = true)

    fun showMediaDetail(uniqueName: String, includeDisabled: Boolean = false)
    fun showMediaDetail(mediaId: Int, includeDisabled: Boolean = false)
    fun showVerticalList(sectionId: Int)
    fun showHorizontalList(sectionLocationId: Int)
    fun showVideoProblemsAlert()
    fun showNoPlanAlert(minimumPlanTier: Int)
    fun showPurchaseItem(mediaId: Int, transactionType: Int)
    fun showNoUserAlert()

    fun playMainMediaOf(uniqueName: String)
    fun playMainMediaOf(mediaId: Int)
    fun playTrailerOf(mediaId: Int)
    fun playOfflineMainMediaOf(mediaId: Int)
    fun playStreamingLiveEventGrid(liveEventGridId: Int)
    fun playStreamingLiveEvent(liveEventId: Int)

    fun castMainMediaOf(mediaId: Int)
    fun castStreamingLiveEvent(liveEventId: Int)

    fun showWrongPlanAlert(minimumPlanTier: Int)
    fun showRentRequiredAlert()
    fun showCreditCardInput(delegate: Any?)
    fun showGiftCodeInput(delegate: Any?)
}
