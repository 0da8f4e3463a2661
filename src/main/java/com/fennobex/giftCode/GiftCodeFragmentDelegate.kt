/*
 * Callback through which the gift code screen hands back the code the user confirmed.
 */
package com.fennobex.giftCode

/**
 * Told the code the user confirmed, after the gift code screen has been popped.
 */
interface GiftCodeFragmentDelegate {
    fun giftCodeFragmentDidFinishWithGiftCode(fragment: GiftCodeFragment, giftCode: String)
}
