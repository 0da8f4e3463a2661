/*
 * GiftCodeModels holds no state; it only groups the gift code view models.
 */
package com.fennobex.giftCode

class GiftCodeModels {
    /**
     * A gift code the server knows: its display name and the code itself.
     */
    class GiftCodeDetailViewModel(val displayName: String, val funcode: String)
}
