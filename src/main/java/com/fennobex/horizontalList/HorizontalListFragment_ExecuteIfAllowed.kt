/*
 * Gates a fragment action behind the user's plan and login state. The task runs when the action is
 * allowed; otherwise, if the hosting activity is a CoreCoordinator, it is asked to show the
 * matching alert. The plan checks AND a tier bit mask with the subscription bits held in
 * OTTVS.currentSubscriptionsBitwise.
 */
package com.fennobex.horizontalList

import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.ottvs.OTTVS

fun HorizontalListFragment.executeIfAllowed(liveEventViewModel: HorizontalListModels.LiveEventViewModel, task: () -> Unit) {
    var validationResult: String? = null
    var wrongPlan: Int? = null

    // A null tier skips the plan check, so the task runs.
    if (liveEventViewModel.planTier != null && !isLiveEventAllowedByPlan(liveEventViewModel)) {
        wrongPlan = liveEventViewModel.planTier
        validationResult = "WRONG_PLAN"
    }

    // requireActivity throws if the fragment is not attached. Any host that is not a
    // CoreCoordinator makes coordinator null, so a denial shows nothing.
    val delegate = requireActivity()
    val coordinator = if (delegate is CoreCoordinator) {
        delegate
    } else {
        null
    }

    when (validationResult) {
        null -> {
            task()
        }
        "WRONG_PLAN" -> {
            // wrongPlan is assigned together with WRONG_PLAN, so it is non-null here.
            coordinator?.showWrongPlanAlert(wrongPlan!!)
        }
    }
}

private fun isLiveEventAllowedByPlan(liveEventViewModel : HorizontalListModels.LiveEventViewModel): Boolean {
    if (liveEventViewModel.planTier == null) {
        return false
    } else {
        // A tier of zero or less needs no subscription.
        if (liveEventViewModel.planTier <= 0) {
            return true
        }
        // The action is allowed when the two masks share a bit. Tier 6 with subscriptions 4 gives
        // 4, which is allowed; with subscriptions 1 it gives 0, which is denied.
        return liveEventViewModel.planTier and OTTVS.currentSubscriptionsBitwise > 0
    }
}

fun HorizontalListFragment.executeIfAllowed(media: MediaLandscapeListRecyclerViewItemModels.MediaViewModel, task: () -> Unit) {
    val validations = listOf("ALLOW", "NOT_LOGGED_IN", "WRONG_PLAN", "RENTAL_EXPIRED", "NEVER_RENTED_OR_PURCHASED")

    var validationResult: String? = null
    var wrongPlan: Int? = null

    if (media.planTier != null) {
        if (isMediaAllowedByPlan(media)) {
            validationResult = validations[0]
        } else {
            wrongPlan = media.planTier
            validationResult = validations[2]
        }
    }

    // This check runs after the plan check, so a missing user overrides any plan result, including
    // ALLOW.
    if (OTTVS.currentUser == null) {
        validationResult = validations[1]
    }

    val delegate = requireActivity()
    val coordinator = if (delegate is CoreCoordinator) {
        delegate
    } else {
        null
    }

    when (validationResult) {
        // A null result, which comes from a media with no tier and a logged-in user, also runs the
        // task.
        validations[0], null -> task()
        validations[1] -> coordinator?.showNoUserAlert()
        validations[2] -> coordinator?.showWrongPlanAlert(wrongPlan!!)
        validations[3] -> coordinator?.showRentRequiredAlert()
        validations[4] -> coordinator?.showRentRequiredAlert()
    }
}

fun HorizontalListFragment.isMediaAllowedByPlan(media : MediaLandscapeListRecyclerViewItemModels.MediaViewModel): Boolean {
    if (media.planTier == null) {
        return false
    } else {
        val mediaPlanTier = media.planTier
        if (mediaPlanTier <= 0) {
            return true
        }
        return (mediaPlanTier and OTTVS.currentSubscriptionsBitwise) > 0
    }
}
