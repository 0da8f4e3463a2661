/*
 * Retrieves the sub-plans of one subscription plan from "/GetSubscriptionSubPlan", keyed by
 * "SubscriptionPlanId", and reads a result code with a list of SubscriptionSubPlan.
 */
package com.fennobex.ottvs.call.getSubscriptionSubPlan

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.SubscriptionSubPlan
import com.google.gson.annotations.SerializedName

class GetSubscriptionSubPlanCall(subscriptionPlanId: Int): Call<GetSubscriptionSubPlanCall.GetSubscriptionSubPlanResponse>(GetSubscriptionSubPlanResponse::class.java) {
    init {
        parameters["SubscriptionPlanId"] = subscriptionPlanId
    }
    override fun endpoint(): String {
        return "/GetSubscriptionSubPlan"
    }

    class GetSubscriptionSubPlanResponse {
        @SerializedName("GetSubscriptionSubPlanResult")
        var getSubscriptionSubPlanResult: GetSubscriptionSubPlanResult? = null
    }

    /**
     * Fields are null when their keys are absent, so callers must treat a missing list and an
     * empty list as separate cases.
     */
    class GetSubscriptionSubPlanResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("SubscriptionSubPlans")
        var subscriptionSubPlans: List<SubscriptionSubPlan>? = null
    }
}
