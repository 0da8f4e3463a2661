/*
 * Loads a user's notifications from "/GetNotifications" by "UserId"; the reply wraps a list of
 * NotificationItem together with a result code and a message.
 */
package com.fennobex.ottvs.call.getNotifications

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.NotificationItem
import com.google.gson.annotations.SerializedName

class GetNotificationsCall(userId: Int): Call<GetNotificationsCall.GetNotificationsResponse>(GetNotificationsResponse::class.java) {

    init {
        parameters["UserId"] = userId
    }

    override fun endpoint(): String {
        return "/GetNotifications"
    }

    class GetNotificationsResponse {
        @SerializedName("GetNotificationsResult")
        var getNotificationsResult: GetNotificationsResult? = null
    }

    class GetNotificationsResult {
        /**
         * The JSON key "notificationsUser" differs from the property name, so the property can be
         * renamed freely but the annotation string must keep matching the reply.
         */
        @SerializedName("notificationsUser")
        var notifications: List<NotificationItem>? = null
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("Message")
        var message: String? = null
    }
}
