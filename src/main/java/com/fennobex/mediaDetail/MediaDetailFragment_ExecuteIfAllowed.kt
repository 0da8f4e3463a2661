/*
 * Decides whether an action on a media item may run by computing one reason string, then either
 * runs the task or has the activity's coordinator show the matching alert. Rental status, plan
 * tier and login are checked in turn, each overwriting the reason, so the last applicable check
 * wins.
 */
package com.fennobex.mediaDetail

import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.ottvs.OTTVS

fun MediaDetailFragment.executeIfAllowed(
    media: MediaDetailModels.MediaDetailViewModel,
    task: () -> Unit
) {
    val allowReasonAllow = "ALLOW"
    val allowReasonNotLoggedIn = "NOT_LOGGED_IN"
    val allowReasonWrongPlan = "WRONG_PLAN"
    val allowReasonRentalExpired = "RENTAL_EXPIRED"
    val allowReasonNeverRentedOrPurchased = "NEVER_RENTED_OR_PURCHASED"

    var allowReason: String? = null
    var requiredPlanTier: Int? = null

    val allowReasonVarieties = listOf(
        allowReasonAllow,
        allowReasonNotLoggedIn,
        allowReasonWrongPlan,
        allowReasonRentalExpired,
        allowReasonNeverRentedOrPurchased
    )

    // Step 1: Determine rental/purchase status
    if (media.isFree == false) {
        // allowReason is still null here, so this branch runs whenever either price is set; with
        // neither, the reason stays null.
        allowReason = when {
            allowReason != allowReasonAllow && media.rentPrice != null || media.purchasePrice != null -> {
                when {
                    media.isRentedOrPurchased == true -> allowReasonAllow
                    media.isExpired == true -> allowReasonRentalExpired
                    else -> allowReasonNeverRentedOrPurchased
                }
            }
            else -> null // Not rentable or purchasable
        }

        // Step 2: Determine subscription plan status if not already allowed
        if (allowReason != allowReasonAllow && media.planTier != null) {
            // A passing plan check overrides any rental result, and requiredPlanTier is set
            // exactly when WRONG_PLAN is chosen, which the later !! relies on.
            if (!isMediaAllowedByPlan(media))
            {
                allowReason = allowReasonWrongPlan
                requiredPlanTier = media.planTier // Store which plan is missing
            } else {
                allowReason = allowReasonAllow // If plan check passes
            }
        }
    } else {
        allowReason = allowReasonAllow // Media is not marked as paid, so it's allowed
    }

    // Step 3: Check for login status (overrides other reasons if not logged in)
    if (OTTVS.currentUser == null) {
        allowReason = allowReasonNotLoggedIn
    }

    // Coordinator access
    val coordinator = requireActivity() as? CoreCoordinator // Use safe cast

    // Step 4: Act based on the determined allowReason
    when (allowReason) {
        // Null means a paid item with no prices and no plan tier, which still runs the task.
        allowReasonAllow, null -> task() // Allowed, or no restriction found

        // If the activity is not a CoreCoordinator, no alert appears.
        allowReasonNotLoggedIn -> coordinator?.showNoUserAlert()

        allowReasonNeverRentedOrPurchased,
        allowReasonRentalExpired -> {
            coordinator?.showRentRequiredAlert()
        }

        allowReasonWrongPlan -> {
            coordinator?.showWrongPlanAlert(requiredPlanTier!!)
        }
    }
}

fun MediaDetailFragment.isMediaAllowedByPlan(media: MediaDetailModels.MediaDetailViewModel): Boolean {
    val requiredPlanTier = media.planTier ?: return false // Media without a plan tier is not allowed by plan.

    // With subscriptions 6, tier 4 gives 6 and 4 = 4, allowed; tier 1 gives 0, refused.
    if (requiredPlanTier <= 0) return true // Non-positive tiers are open to every plan.

    // Allowed when the user's subscriptions share a bit with the required tier
    return (OTTVS.currentSubscriptionsBitwise and requiredPlanTier) > 0
}
