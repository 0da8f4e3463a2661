/*
 * Adds or updates a user profile. The constructor puts the user id, profile name, optional profile
 * id and kids flag into the base call's parameters, and the reply decodes into a wrapper that
 * holds the result object.
 */
package com.fennobex.ottvs.call.addOrUpdateProfile

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class AddOrUpdateProfileCall(userId: Int,
                             profileName: String,
                             profileId: String?,
                             isKids: Boolean?) : Call<AddOrUpdateProfileCall.AddOrUpdateProfileResponse>(AddOrUpdateProfileResponse::class.java) {

    init {
        parameters["UserId"] = userId
        parameters["ProfileName"] = profileName
        // profileId and isKids may be null; with Gson's default settings, null map entries are
        // left out of the JSON body.
        parameters["Id"] = profileId
        parameters["IsKids"] = isKids
    }

    override fun endpoint(): String {
        return "/AddOrUpdateProfile"
    }

    /**
     * All fields are nullable, so keys missing from the reply stay null instead of failing the
     * parse.
     */
    class AddOrUpdateProfileResponse {
        @SerializedName("AddOrUpdateProfileResult")
        var addOrUpdateProfileResult: AddOrUpdateProfileResult? = null
    }

    class AddOrUpdateProfileResult {
        @SerializedName("Result")
        var result: Int? = null

        @SerializedName("UserId")
        var userId: Int? = null

        @SerializedName("ProfileId")
        var profileId: String? = null

        @SerializedName("Message")
        var message: String? = null
    }

    /**
     * Each constant carries a negative integer code.
     */
    enum class Result(val code: Int) {
        GENERIC_ERROR(-1),
        INVALID_USER(-2),
        PROFILE_NOT_FOUND(-3),
        REACHED_PROFILE_LIMIT(-4)
    }

}
