/*
 * SubscriptionSubPlan is a Gson-mapped option within a subscription plan, carrying its prices,
 * descriptions and identifiers. Its planBitwiseId is an Int that can be compared with the values
 * that Price.planBitwiseIds derives from svodPrice.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

/**
 * Only planId and price are non-null in Kotlin, and every other field may be null. The payment
 * type, status, default flag and subscription type stay plain Int codes rather than enums, so any
 * number from the server is kept as it is.
 */
class SubscriptionSubPlan(
    @SerializedName("AcceptPaymentType") var acceptPaymentType: Int?,
    @SerializedName("AppleProductId") var appleProductId: String?,
    @SerializedName("Displays") var displays: Int?,
    @SerializedName("FreePeriod") var freePeriod: Int?,
    @SerializedName("FullPrice") var fullPrice: Double?,
    @SerializedName("FullPriceDescription") var fullPriceDescription: String?,
    @SerializedName("PlanBitwiseId") var planBitwiseId: Int?,
    @SerializedName("PlanId") var planId: Int,
    @SerializedName("Price") var price: Double,
    @SerializedName("PriceDescription") var priceDescription: String?,
    @SerializedName("ShortDescription") var shortDescription: String?,
    @SerializedName("Status") var status: Int?,
    @SerializedName("SubPlanDescription") var subPlanDescription: String?,
    @SerializedName("SubPlanId") var subPlanId: Int?,
    @SerializedName("SubPlanName") var subPlanName: String?,
    @SerializedName("SubscriptionDefault") var subscriptionDefault: Int?,
    @SerializedName("SubscriptionType") var subscriptionType: Int?
)
