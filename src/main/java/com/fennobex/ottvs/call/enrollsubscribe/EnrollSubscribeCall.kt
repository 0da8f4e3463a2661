/*
 * Enrolls a user in a subscription plan and sub-plan, optionally with card data and a gift code.
 * The init block decides which card fields go into the parameters map, and endpoint() names the
 * route. The reply is read into EnrollSubscribeResponse. Its EnrollSubscribeResult holds a Result
 * code, an optional OrderId and Message, and a CardCheck value mapped onto CardCheckFailure.
 */
package com.fennobex.ottvs.call.enrollsubscribe

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class EnrollSubscribeCall
    (
    userId: Int, subscriptionPlanId: Int, subscriptionSubPlanId: Int,
    encryptedData: String?, securityCode: String?, cardNumber: String?,
    cardHolder: String?, cardExpirationMonth: Int?, cardExpirationYear: Int?, giftCode: String?
) : Call<EnrollSubscribeCall.EnrollSubscribeResponse>(EnrollSubscribeResponse::class.java) {

    override fun endpoint(): String {
        return "/EnrollSubscribe"
    }

    // Gson matches each constant by its @SerializedName string, so a CardCheck of 2 becomes
    // SECURITY_CODE_LENGTH. A value outside 0 to 13 leaves cardCheck null.
    enum class CardCheckFailure {
        @SerializedName("0") NONE,
        @SerializedName("1") EXPIRATION_DATE,
        @SerializedName("2") SECURITY_CODE_LENGTH,
        @SerializedName("3") SECURITY_CODE_NUMBER,
        @SerializedName("4") EMPTY,
        @SerializedName("5") HOLDER,
        @SerializedName("6") LENGTH,
        @SerializedName("7") INVALID_NUMBER,
        @SerializedName("8") INVALID_VERIFICATION_DIGIT,
        @SerializedName("9") INCORRECT_BRAND,
        @SerializedName("10") EXPIRED,
        @SerializedName("11") COUNTRY_NOT_ALLOWED,
        @SerializedName("12") USER_COUNTRY_NOT_ALLOWED,
        @SerializedName("13") ZERO_FAILURE
    }

    class EnrollSubscribeResponse(enrollSubscribeResult: EnrollSubscribeResult) {
        @SerializedName("EnrollSubscribeResult")
        var enrollSubscribeResult: EnrollSubscribeResult = enrollSubscribeResult
    }

    class EnrollSubscribeResult
        (
        result: Int, orderId: Int?, message: String?,
        cardCheck: CardCheckFailure?
    ) {
        @SerializedName("Result")
        var result: Int = result

        @SerializedName("OrderId")
        var orderId: Int? = orderId

        @SerializedName("Message")
        var message: String? = message

        @SerializedName("CardCheck")
        var cardCheck: CardCheckFailure? = cardCheck
    }

    init {
        parameters["UserId"] = userId
        // The encrypted payload is sent in preference to complete plain card data
        if (encryptedData != null) {
            parameters["EncryptedData"] = encryptedData
        } else if (securityCode != null && cardNumber != null && cardHolder != null
            && cardExpirationMonth != null && cardExpirationYear != null) {
            parameters["CardNumber"] = cardNumber
            parameters["CardHolderName"] = cardHolder
            // Month and year are joined with a slash and no zero padding, so a month of 3 gives
            // "3/" followed by the year as passed.
            parameters["CardExpirationDate"] = "$cardExpirationMonth/$cardExpirationYear"
            parameters["CardSecurityCode"] = securityCode
        }
        // The gift code is added whichever card branch was taken, including neither.
        if (giftCode != null) {
            parameters["GiftCodeNumber"] = giftCode
        }
        parameters["PlanId"] = subscriptionPlanId
        parameters["SubPlanId"] = subscriptionSubPlanId
    }
}
