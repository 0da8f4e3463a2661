package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

/**
 * A price with the discount that a subscription plan gives.
 */
class Discount(
    @SerializedName("Price") val price: Double?,
    @SerializedName("Discount") val discount: Double?,
    @SerializedName("SubPlanId") val subPlanId: Int?
)
