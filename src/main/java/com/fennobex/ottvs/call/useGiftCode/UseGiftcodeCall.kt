/*
 * Submits a gift code for a user to "/UseGiftCode". It reads back a numeric Result and an optional
 * Message.
 */
package com.fennobex.ottvs.call.useGiftCode

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class UseGiftcodeCall(userId: Int, giftCode: String): Call<UseGiftcodeCall.UseGiftcodeResponse>(UseGiftcodeResponse::class.java) {

    override fun endpoint(): String {
        return "/UseGiftCode"
    }

    /**
     * The JSON key is "UseGiftcodeResult" with a lowercase c, unlike the endpoint path.
     */
    class UseGiftcodeResponse(@SerializedName("UseGiftcodeResult") var useGiftCodeResult: UseGiftcodeResult)
    class UseGiftcodeResult(@SerializedName("Result") var result: Int ,  @SerializedName("Message") var message: String?)

    init {
        parameters["GiftCode"] = giftCode
        parameters["UserId"] = userId
    }
}
