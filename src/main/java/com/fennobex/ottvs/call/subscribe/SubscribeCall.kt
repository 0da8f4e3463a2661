/*
 * Builds a subscription request for the "/Subscribe" endpoint. The constructor puts the user,
 * plan, sub-plan and card details into the inherited parameters map. The response class handed to
 * Call describes the expected JSON: a SubscribeResult nested inside SubscribeResponse, whose
 * numeric card-check code maps onto CardCheckFailure.
 */
package com.fennobex.ottvs.call.subscribe

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class SubscribeCall(userId: Int, subscriptionPlanId: Int, subscriptionSubPlanId: Int, securityCode: String, cardNumber: String, cardHolder:String, cardExpirationMonth: Int, cardExpirationYear: Int): Call<SubscribeCall.SubscribeResponse>(SubscribeResponse::class.java) {
    /**
     * Gson matches the JSON value against each SerializedName string, so a code of 7 becomes
     * INVALID_NUMBER and 0 becomes NONE.
     */
    enum class CardCheckFailure {
        @SerializedName("0")
        NONE,
        @SerializedName("1")
        EXPIRATION_DATE,
        @SerializedName("2")
        SECURITY_CODE_LENGTH,
        @SerializedName("3")
        SECURITY_CODE_NUMBER,
        @SerializedName("4")
        EMPTY,
        @SerializedName("5")
        HOLDER,
        @SerializedName("6")
        LENGTH,
        @SerializedName("7")
        INVALID_NUMBER,
        @SerializedName("8")
        INVALID_VERIFICATION_DIGIT,
        @SerializedName("9")
        INCORRECT_BRAND,
        @SerializedName("10")
        EXPIRED,
        @SerializedName("11")
        COUNTRY_NOT_ALLOWED,
        @SerializedName("12")
        USER_COUNTRY_NOT_ALLOWED,
        @SerializedName("13")
        ZERO_FAILURE,
    }

    override fun endpoint(): String {
        return "/Subscribe"
    }

    class SubscribeResponse(@SerializedName("SubscribeResult") var subscribeResult: SubscribeResult)
    /**
     * OrderId, Message and CardCheck are nullable so a reply may leave them out, while Result is
     * declared as a non-null Int.
     */
    class SubscribeResult(@SerializedName("Result") var result : Int, @SerializedName("OrderId") var orderId: Int?, @SerializedName("Message") var message: String?, @SerializedName("CardCheck") var cardCheck: CardCheckFailure?)

    init {
        parameters["UserId"] = userId
        parameters["CardNumber"] = cardNumber
        parameters["CardHolderName"] = cardHolder
        /**
         * Month and year are joined with a slash as plain integers, so month 3 is written as "3"
         * with no leading zero.
         */
        parameters["CardExpirationDate"] = "$cardExpirationMonth/$cardExpirationYear"
        parameters["CardSecurityCode"] = securityCode
        parameters["PlanId"] = subscriptionPlanId
        parameters["SubPlanId"] = subscriptionSubPlanId
    }
}
