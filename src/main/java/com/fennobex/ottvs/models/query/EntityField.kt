/*
 * Pairs each field with a string rawValue and a matching Gson @SerializedName, so Gson reads and
 * writes the same text as rawValue rather than the constant name.
 */
package com.fennobex.ottvs.models.query

import com.google.gson.annotations.SerializedName

enum class EntityField(val rawValue: String) {
    @SerializedName("Age")
    AGE("Age"),
    @SerializedName("Description")
    DESCRIPTION("Description"),
    @SerializedName("Id")
    ID("Id"),
    @SerializedName("Name")
    NAME("Name"),
    @SerializedName("IsMain")
    IS_MAIN("IsMain"),
    @SerializedName("Url")
    URL("Url"),
    @SerializedName("Code")
    CODE("Code"),
    @SerializedName("UrlSMI")
    URL_SMI("UrlSMI"),
    @SerializedName("UrlSRT")
    URL_SRT("UrlSRT"),
    @SerializedName("UrlTTM")
    URL_TTM("UrlTTM"),
    @SerializedName("UrlVTT")
    URL_VTT("UrlVTT"),
    /**
     * Here the constant name and its JSON string differ: Gson emits "NameNoDiacritics", not
     * "ASCII_NAME".
     */
    @SerializedName("NameNoDiacritics")
    ASCII_NAME("NameNoDiacritics"),
    @SerializedName("Score")
    SCORE("Score"),
    @SerializedName("MediaIds")
    MEDIA_IDS("MediaIds");
}
