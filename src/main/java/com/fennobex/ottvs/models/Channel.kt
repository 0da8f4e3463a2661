package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

/**
 * The same fields as LiveGroup.
 */
class Channel(
    @SerializedName("Id") val id: Int,
    @SerializedName("Name") val name: String?,
    @SerializedName("ImagePURL") val imagePURL: String?,
    @SerializedName("ImageLURL") val imageLURL: String?
)
