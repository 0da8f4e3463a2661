/*
 * Names the four price fields, each carried as its rawValue string.
 */
package com.fennobex.ottvs.models.query

enum class Price(val rawValue: String) {
    PURCHASE_PRICE("PurchasePrice"),
    SVOD_PRICE("SVODPrice"),
    FREE_PRICE("FreePrice"),
    RENT_PRICE("RentPrice");
}
