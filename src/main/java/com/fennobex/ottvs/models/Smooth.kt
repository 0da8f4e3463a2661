package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

/**
 * The streaming group of a media; keys as in query.Smooth.
 */
class Smooth(
    @SerializedName("UrlDashStreaming") val urlDashStreaming: String?,
    @SerializedName("KID") val kid: String?,
    @SerializedName("TimeFrameUrl") val timeFrameUrl: String?
)
