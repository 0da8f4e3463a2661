/*
 * Builds the /SocialLogin request from a service name and a code. Both are optional and are kept
 * in public properties as well as in the parameters map. The reply carries a result code, a
 * message, and an optional user name and password.
 */
package com.fennobex.ottvs.call.socialLogin

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class SocialLoginCall(service: String? = null, code: String? = null) : Call<SocialLoginCall.SocialLoginResponse>(SocialLoginResponse::class.java) {
    var service: String? = null
    var code: String? = null

    init {
        this.service = service
        this.code = code

        // The parameters are copied from the properties once, during construction, so assigning
        // service or code later does not change what the map holds.
        parameters["Service"] = this.service
        parameters["Code"] = this.code

    }

    override fun endpoint(): String {
        return "/SocialLogin"
    }

    class SocialLoginResponse(@SerializedName("SocialLoginResult") var socialLoginResult: SocialLoginResult)
    class SocialLoginResult(@SerializedName("Result") var result: Int,
                            @SerializedName("Message") var message: String?,
                            @SerializedName("UserName") val userName: String? = null,
                            @SerializedName("Password") val password: String? = null)
}
