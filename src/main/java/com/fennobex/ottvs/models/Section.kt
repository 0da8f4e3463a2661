/*
 * Section describes a catalog row read by Gson. Its type says what the row lists and its style is
 * a separate layout code. Both are nullable enums, so an unrecognised number from the server
 * leaves the field null instead of failing the parse.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class Section(
    @SerializedName("Id") var id: Int,
    @SerializedName("AllImages") var allImages: List<SectionImage>?,
    @SerializedName("ImageURL") var imageURL: String?,
    @SerializedName("Name") var name: String?,
    @SerializedName("URL") var URL: String?,
    @SerializedName("Type") var type: SectionType?,
    @SerializedName("SectionStyle") var style: SectionStyle?
) {
    /**
     * Types are distinct powers of two, matched to the JSON number through SerializedName, for
     * example 32 for PROGRAMMING_GUIDE.
     */
    enum class SectionType(val value: Int) {
        @SerializedName("1")
        LIBRARY(1),
        @SerializedName("2")
        GENRE(2),
        @SerializedName("4")
        BANNER(4),
        @SerializedName("8")
        LIVE(8),
        @SerializedName("16")
        CHANNEL(16),
        @SerializedName("32")
        PROGRAMMING_GUIDE(32)
    }

    /**
     * Unlike SectionType, these values are consecutive numbers from 1 to 4 rather than powers of
     * two.
     */
    enum class SectionStyle(val value: Int) {
        @SerializedName("1")
        PORTRAIT(1),
        @SerializedName("2")
        DARK_PORTRAIT(2),
        @SerializedName("3")
        LANDSCAPE(3),
        @SerializedName("4")
        BANNER(4)
    }
}
