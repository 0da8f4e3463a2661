/*
 * Builds the /SendPinCodeOperator request from a phone number, plan alias and operator id, which
 * init copies into the inherited parameters map under the keys Msisdn, OperatorId and
 * PlanAliasOperator. The reply maps to a result code and an optional message.
 */
package com.fennobex.ottvs.call.sendPinCodeOperator

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class SendPinCodeOperatorCall(phoneNumber: String, planAlias: String, operatorId: Int) : Call<SendPinCodeOperatorCall.SendPinCodeOperatorResponse>(SendPinCodeOperatorResponse::class.java) {
    override fun endpoint(): String {
        return "/SendPinCodeOperator"
    }

    class SendPinCodeOperatorResponse(@SerializedName("SendPinCodeOperatorResult") var sendPinCodeOperatorResult: SendPinCodeOperatorResult)
    class SendPinCodeOperatorResult(@SerializedName("Result") var result: Int, @SerializedName("Message") var message: String?)

    init {
        parameters["Msisdn"] = phoneNumber
        parameters["OperatorId"] = operatorId
        parameters["PlanAliasOperator"] = planAlias
    }
}
