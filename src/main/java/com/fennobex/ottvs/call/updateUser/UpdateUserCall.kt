/*
 * Sends edited user fields together with the user's id to "/UpdateUser". The reply carries a
 * Message, a numeric Result and an optional list of user names.
 */
package com.fennobex.ottvs.call.updateUser

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.UserFields
import com.google.gson.annotations.SerializedName

class UpdateUserCall(userId: Int, userFields: UserFields) : Call<UpdateUserCall.UpdateUserResponse>(UpdateUserResponse::class.java) {
    override fun endpoint(): String {
        return "/UpdateUser"
    }

    class UpdateUserResponse {
        @SerializedName("UpdateUserResult")
        var updateUserResult: UpdateUserResult? = null
    }

    class UpdateUserResult {
        @SerializedName("Message")
        var message: String? = null
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("UserNames")
        var userNames: List<String>? = null
    }

    init {
        // When UserFields yields a dictionary, it replaces the inherited parameters map outright.
        // UserId is set afterwards, so it is always present and overrides any UserId key from the
        // dictionary.
        userFields.getDictionary()?.let { parameters = it }
        parameters["UserId"] = userId
    }
}
