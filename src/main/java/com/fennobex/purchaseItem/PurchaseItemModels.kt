/*
 * Mutable holders for an item's title, image, optional prices and masked card.
 */
package com.fennobex.purchaseItem

class PurchaseItemModels {
    class PurchaseItemViewModel(var title: String, var imageURL: String?, var rentalPrice: Double?, var purchasePrice: Double?)
class CreditCardMaskViewModel(var creditCardMask: String? = null)
}
