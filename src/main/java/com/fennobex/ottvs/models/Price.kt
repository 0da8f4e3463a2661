/*
 * Price gathers the rent, purchase and subscription prices of an item, with discount lists for
 * rent and purchase. Its planBitwiseIds getter splits svodPrice into the single-bit values it
 * contains and ignores its own backing field.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class Price(
    @SerializedName("PurchaseApplePriceTier") val purchaseApplePriceTier: String?,
    @SerializedName("RentApplePriceTier") val rentApplePriceTier: String?,
    @SerializedName("SVODPrice") val svodPrice: Int?,
    @SerializedName("FreePrice") val freePrice: Int?,
    @SerializedName("RentPrice") val rentPrice: Double?,
    @SerializedName("RentPricesWithDiscount") val rentPricesWithDiscount: List<Discount>?,
    @SerializedName("PurchasePrice") val purchasePrice: Double?,
    @SerializedName("PurchasePricesWithDiscount") val purchasePricesWithDiscount: List<Discount>?,
) {
    // The getter always derives the ids from the bits set in svodPrice
    var planBitwiseIds: List<Int> = emptyList()
        get() {
            // A null svodPrice yields an empty list.
            val svodPrice = svodPrice ?: return emptyList()

            // Each power of two is ANDed with svodPrice and kept when the result is positive. For
            // example, 5 gives [1, 4] and 0 gives an empty list.
            return (0..64)
                .map { Math.pow(2.0, it.toDouble()).toInt() }
                .filter { it and svodPrice > 0 }
        }
}
