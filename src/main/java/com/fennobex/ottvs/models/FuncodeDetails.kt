/*
 * Holds a gift code's display name and code, both optional, read by Gson.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class FuncodeDetails(
    @SerializedName("DisplayName") val displayName: String?,
    @SerializedName("Funcode") val funcode: String?
)
