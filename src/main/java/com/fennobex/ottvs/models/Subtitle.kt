/*
 * Holds one subtitle entry from Gson: a name, a code and optional VTT and SRT URLs.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class Subtitle(
    @SerializedName("Name")
    val name: String?,

    @SerializedName("Code")
    val code: String?,

    @SerializedName("UrlVTT")
    val urlVTT: String?,

    @SerializedName("UrlSRT")
    val urlSRT: String?
)
