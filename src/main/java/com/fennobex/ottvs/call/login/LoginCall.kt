/*
 * Sends Username and Password to /Login. The reply nests a LoginResult that holds the result code,
 * a message, the User and the subscription list. These classes take their fields as constructor
 * properties, and Gson fills them by their serialized names.
 */
package com.fennobex.ottvs.call.login

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.SubscriptionInfo
import com.fennobex.ottvs.models.User
import com.google.gson.annotations.SerializedName

class LoginCall(
    username: String,
    password: String
) : Call<LoginCall.LoginResponse>(LoginResponse::class.java) {
    override fun endpoint(): String = "/Login"

    class LoginResponse(
        @SerializedName("LoginResult") var loginResult: LoginResult
    )

    /**
     * Result 0 is a successful login. Subscriptions holds the user's plans, active or not.
     */
    class LoginResult(
        @SerializedName("Result") var result: Int,
        @SerializedName("Message") var message: String?,
        @SerializedName("User") var user: User?,
        @SerializedName("Subscriptions") var subscriptions: List<SubscriptionInfo>?
    )

    init {
        this.parameters["Username"] = username
        this.parameters["Password"] = password
    }
}
