/*
 * Registers a user on /AddSimpleUser: the constructor fills the inherited parameters map, and the
 * reply's JSON keys map onto the nested result classes by SerializedName.
 */
package com.fennobex.ottvs.call.addSimpleUser

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class AddSimpleUserCall(username: String, password: String, firstName: String) : Call<AddSimpleUserCall.AddSimpleUserResponse>(AddSimpleUserResponse::class.java) {
    override fun endpoint(): String = "/AddSimpleUser"

    class AddSimpleUserResponse {
        @SerializedName("AddSimpleUserResult")
        var addSimpleUserCallResult: AddSimpleUserResult? = null
    }

    class AddSimpleUserResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("Message")
        var message: String? = null
    }

    /**
     * The init block runs after the superclass constructor, so parameters already exists.
     */
    init {
        parameters["Username"] = username
        parameters["Password"] = password
        parameters["FirstName"] = firstName
    }
}
