/*
 * Profile maps a user profile from JSON and keeps the creation date as a raw string. isKids
 * defaults to false when a Profile is built in Kotlin without it.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class Profile(
    @SerializedName("Id") val id: String,
    @SerializedName("ProfileName") val profileName: String?,
    @SerializedName("CreatedDate") val createdDateString: String?,
    @SerializedName("IsKids") val isKids: Boolean = false
)
