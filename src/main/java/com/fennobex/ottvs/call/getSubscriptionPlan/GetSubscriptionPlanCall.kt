/*
 * Calls /GetSubscriptionPlan without adding any parameters, since the class has no init block. It
 * reads the Result code and the plan list from GetSubscriptionPlanResult, and unlike the other
 * replies it maps no Message.
 */
package com.fennobex.ottvs.call.getSubscriptionPlan

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.SubscriptionPlan
import com.google.gson.annotations.SerializedName

class GetSubscriptionPlanCall : Call<GetSubscriptionPlanCall.GetSubscriptionPlanResponse>(GetSubscriptionPlanResponse::class.java) {
    override fun endpoint(): String = "/GetSubscriptionPlan"

    class GetSubscriptionPlanResponse {
        @SerializedName("GetSubscriptionPlanResult")
        var getSubscriptionPlanResult: GetSubscriptionPlanResult? = null
    }

    class GetSubscriptionPlanResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("SubscriptionPlans")
        var subscriptionPlans: List<SubscriptionPlan>? = null
    }
}
