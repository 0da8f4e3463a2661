package com.fennobex.ottvs.extension

import com.fennobex.ottvs.call.getSubscriptionPlan.GetSubscriptionPlanCall

class PlanImageManager {
    class Badge(var imageUrl: String, var order: Int)

    companion object {
        /**
         * bitwiseId -> Badge
         */
        private var badgeMap: HashMap<Int, Badge> = HashMap()
        /**
         * id -> ImageURL
         */
        private var imageMap: HashMap<Int?, String> = HashMap()

        /**
         * Fills both maps from the call's callback, so they stay empty until it returns. They are
         * never cleared: a repeat call overwrites matching keys and keeps stale ones. Order
         * restarts at 0 on each call.
         */
        fun fetchPlanImages() {
            GetSubscriptionPlanCall().execute {
                // Order counts only the plans that actually provide a badge
                var order = 0
                it.response?.getSubscriptionPlanResult?.subscriptionPlans?.forEach { subscriptionPlan ->
                    if (subscriptionPlan.bitwiseId != null && subscriptionPlan.badgeImageUrl != null) {
                        badgeMap[subscriptionPlan.bitwiseId!!] = Badge(subscriptionPlan.badgeImageUrl!!, order)
                        order++
                    }
                    if (!subscriptionPlan.logoImageUrl.isNullOrEmpty()) {
                        imageMap[subscriptionPlan.id] = subscriptionPlan.logoImageUrl!!
                    }
                }
            }
        }

        /**
         * Get the url of the badge with the lowest order among those matching the given planTier, if any
         * @param planTier
         * @return String? | null
         */
        fun badgeUrlForPlanTier(planTier: Int): String? {
            // Parses as (key and planTier) > 0, so any shared bit matches. For example, key 6 and
            // tier 4 give 4, which matches. The lowest order is the earliest badge plan in the
            // response.
            return badgeMap
                .filter { entry ->
                    entry.key and planTier > 0
                }
                .minWithOrNull(Comparator.comparingInt {
                    it.value.order
                })?.value?.imageUrl
        }

        /**
         * Get the imageUrl given a plan id, if any
         * @param planId
         * @return String? | null
         */
        fun logoUrlForPlanId(planId: Int): String? {
            // Null before the fetch completes, or when the plan had no logo.
            return imageMap[planId]
        }
    }
}
