/*
 * Holds a subscription record that Gson fills from the JSON keys named in the annotations; every
 * property is nullable. Three read-only helpers derive values from the raw codes: an active flag
 * from status, and a display label and a bank-slip flag from paymentMethod.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class SubscriptionInfo(

    @SerializedName("CardHolderName")
    var cardholderName: String?,

    @SerializedName("CardNumber")
    var cardNumber: String?,

    @SerializedName("Date")
    var date: String?,

    @SerializedName("Displays")
    var displays: Int?,

    @SerializedName("NextPaymentDate")
    var nextPaymentDate: String?,

    @SerializedName("NextSubPlanId")
    var nextSubPlanId: Int?,

    @SerializedName("NumberOfPayments")
    var numberOfPayments: Int?,

    @SerializedName("PaymentMethod")
    var paymentMethod: Int?,

    @SerializedName("PendingTermsAndConditions")
    var pendingTermsAndConditions: Boolean?,

    @SerializedName("PlanId")
    var planId: Int?,

    @SerializedName("PlanBitwiseId")
    var planBitwiseId: Int?,

    @SerializedName("PlanName")
    var planName: String?,

    @SerializedName("Price")
    var price: Double?,

    //0 = Active
    @SerializedName("Status")
    var status: Int?,

    @SerializedName("SubPlanDescription")
    var subPlanDescription: String?,

    @SerializedName("SubPlanId")
    var subPlanId: Int?,

    @SerializedName("SubPlanName")
    var subPlanName: String?,

    @SerializedName("SubscriptionType")
    var subscriptionType: Int?,

    @SerializedName("BankSlipUrl")
    var bankSlipUrl: String?,

    @SerializedName("IsRestrict")
    var isRestrict: Boolean?

){
    /**
     * Only a status of exactly 0 counts as active; a null status yields false.
     */
    val isSubscriptionActive get() = status?.toInt() == 0

    /**
     * Maps the numeric paymentMethod code to a Portuguese label; a null code matches no branch
     * and, like any unlisted code, falls to the else label.
     */
    fun paymentMethodName():String{
        return when (paymentMethod) {
            0 -> "Nenhum"
            // Credit-card codes are spread over several branches (also 31–55, 91, 200, 221), so
            // check them all when adding one.
            1, 2, 3, 4, 6, 8 -> "Cartão de Crédito"
            77, 7 -> "Xbox 360"
            5 -> "Funcode"
            31, 32, 33, 34, 41, 42, 43, 44, 45, 46, 47, 51, 52, 53, 54, 55 -> "Cartão de Crédito"
            69 -> "PayPal"
            80 -> "iTunes/Apple"
            90 -> "Boleto"
            91 -> "Cartão de Crédito"
            99 -> "Nextel"
            100 -> "TIM"
            101 -> "NET/Claro"
            102 -> "TIM Live"
            110 -> "Claro"
            200 -> "Cartão de Crédito"
            201 -> "Boleto"
            221 -> "Cartão de Crédito"
            222 -> "Boleto"
            else -> "Desconhecido"
        }
    }

    /**
     * True only for 90, 201 and 222, the codes paymentMethodName labels Boleto; keep both lists in
     * step. Null gives false.
     */
    val isBoleto get() = (paymentMethod?.let {
        listOf(90,222,201).contains(it)
    } ?: false)
}
