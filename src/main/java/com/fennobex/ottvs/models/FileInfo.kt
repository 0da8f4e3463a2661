package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

/**
 * Keys as in query.FileInfo. Duration is in minutes.
 */
class FileInfo(
    @SerializedName("Subtitles") val subtitles: List<Subtitle>?,
    @SerializedName("Duration") val duration: Int?,
    @SerializedName("CreditStartsAt") val creditStartsAt: Int?
)
