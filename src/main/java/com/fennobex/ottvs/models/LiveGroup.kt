/*
 * Gson model of a live group: an id, a name and two image URLs, all nullable except id.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class LiveGroup(
    @SerializedName("Id") val id: Int,
    @SerializedName("ImageLURL") val imageLURL: String?,
    @SerializedName("ImagePURL") val imagePURL: String?,
    @SerializedName("Name") val name: String?
)
