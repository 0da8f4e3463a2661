/*
 * An image URL paired with a numeric type id, both optional.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class SectionImage(
    @SerializedName("Url") val url: String?,
    @SerializedName("TypeId") val typeId: Int?
)
