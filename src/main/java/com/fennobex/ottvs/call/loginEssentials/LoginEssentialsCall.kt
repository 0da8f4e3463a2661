/*
 * Logs in with a username and password against LoginEssentials. It reuses LoginCall's LoginResult
 * shape for the LoginEssentialsResult field of the reply.
 */
package com.fennobex.ottvs.call.loginEssentials

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.call.login.LoginCall
import com.google.gson.annotations.SerializedName

class LoginEssentialsCall (
    username: String,
    password: String
) : Call<LoginEssentialsCall.LoginEssentialsResponse>(LoginEssentialsResponse::class.java) {
    override fun endpoint(): String = "/LoginEssentials"

    class LoginEssentialsResponse(
        @SerializedName("LoginEssentialsResult") var loginEssentialsResult: LoginCall.LoginResult
    )

    init {
        this.parameters["Username"] = username
        this.parameters["Password"] = password
    }
}
