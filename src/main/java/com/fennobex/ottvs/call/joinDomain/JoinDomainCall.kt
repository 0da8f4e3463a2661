/*
 * Joins the device to a user's domain. The constructor stores the user id, the machine id and a
 * fixed "Android Device" alias as request parameters. The reply's JoinDomainResult object maps to
 * a single Result code.
 */
package com.fennobex.ottvs.call.joinDomain

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class JoinDomainCall(userId: Int, machineId: String) :
    Call<JoinDomainCall.JoinDomainResponse>(JoinDomainResponse::class.java) {
    override fun endpoint(): String = "/JoinDomain"

    class JoinDomainResult (
        @SerializedName("Result") var result: Int
    )

    class JoinDomainResponse (
        @SerializedName("JoinDomainResult") var joinDomainResult: JoinDomainResult
    )

    init {
        this.parameters["UserId"] = userId
        this.parameters["MachineId"] = machineId
        this.parameters["Alias"] = "Android Device"
    }
}
