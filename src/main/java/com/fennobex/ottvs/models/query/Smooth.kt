/*
 * Names stream fields, each with a Gson @SerializedName equal to its rawValue, so the JSON and
 * rawValue agree; DASH_URL appears as "UrlDash".
 */
package com.fennobex.ottvs.models.query

import com.google.gson.annotations.SerializedName

enum class Smooth(val rawValue: String) {
    @SerializedName("Url")
    URL("Url"),
    @SerializedName("KID")
    KID("KID"),
    @SerializedName("TimeFrameDistance")
    TIME_FRAME_DISTANCE("TimeFrameDistance"),
    @SerializedName("TimeFrameUrl")
    TIME_FRAME_URL("TimeFrameUrl"),
    @SerializedName("UrlDash")
    DASH_URL("UrlDash"),
    @SerializedName("UrlDashStreaming")
    DASH_STREAMING_URL("UrlDashStreaming"),
    @SerializedName("UrlHLS")
    HLS_URL("UrlHLS");
}
