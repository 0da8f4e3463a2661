package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

/**
 * A person or company named in a media's metadata (actor, director, distributor).
 */
class Subject(
    @SerializedName("Id") val id: Int?,
    @SerializedName("Name") val name: String?
)
