/*
 * Registers a device for push notifications. The constructor copies its arguments into the
 * inherited parameters map under the server's key names, and endpoint() supplies the route. The
 * reply is read into AddPushDeviceCallResponse, whose nested result holds a Message and a numeric
 * Result.
 */
package com.fennobex.ottvs.call.addPushDevice

import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class AddPushDeviceCall(
    userId: Int,
    deviceId: String,
    deviceToken: String,
    deviceModel: String,
    deviceManufacturer: String
) : Call<AddPushDeviceCall.AddPushDeviceCallResponse>(AddPushDeviceCallResponse::class.java) {

    class AddPushDeviceCallResponse {
        @SerializedName("AddPushDeviceResult")
        var addPushDeviceResult: AddPushDeviceCallResult? = null
    }

    class AddPushDeviceCallResult {
        @SerializedName("Message")
        var message: String? = null

        @SerializedName("Result")
        var result: Int? = null
    }

    override fun endpoint(): String {
        return "/AddPushDevice"
    }

    init {
        parameters["userId"] = userId
        // The device id is sent under the key individualisationId, not deviceId.
        parameters["individualisationId"] = deviceId
        parameters["deviceToken"] = deviceToken
        parameters["deviceModel"] = deviceModel
        parameters["deviceManufacturer"] = deviceManufacturer
    }
}
