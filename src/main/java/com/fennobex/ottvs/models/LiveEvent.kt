/*
 * Gson model of a live event, holding stream URLs in several formats, artwork, schedule fields and
 * a price.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

/**
 * Every field except id is nullable, so a missing JSON key leaves it null. Dates arrive as plain
 * strings, often in both a raw and a String-suffixed form, and nothing here parses them. Only
 * price is a var, so it alone can be reassigned after parsing. The JSON keys mix capitalised names
 * (Id, Price) with camel case, and each must match its SerializedName exactly.
 */
class LiveEvent(
    @SerializedName("Id") val id: Int,
    @SerializedName("description") val description: String?,
    @SerializedName("urlDash") val urlDash: String?,
    @SerializedName("urlHLS") val urlHLS: String?,
    @SerializedName("urlHLSBackup") val urlHLSBackup: String?,
    @SerializedName("language") val language: String?,
    @SerializedName("thumbLandscape") val thumbLandscape: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("dateEndString") val dateEndString: String?,
    @SerializedName("dateEndFeaturedString") val dateEndFeaturedString: String?,
    @SerializedName("minimumInstances") val minimumInstances: Int?,
    @SerializedName("dateUnlockSign") val dateUnlockSign: String?,
    @SerializedName("statusBannerLive") val statusBannerLive: Int?,
    @SerializedName("urlWeb") val urlWeb: String?,
    @SerializedName("background") val background: String?,
    @SerializedName("bannerLive") val bannerLive: String?,
    @SerializedName("dateEnd") val dateEnd: String?,
    @SerializedName("dateUnlockSignString") val dateUnlockSignString: String?,
    @SerializedName("countryId") val countryId: Int?,
    @SerializedName("liveDateTimeId") val liveDateTimeId: Int?,
    @SerializedName("urlSmooth") val urlSmooth: String?,
    @SerializedName("dateEndFeatured") val dateEndFeatured: String?,
    @SerializedName("banner") val banner: String?,
    @SerializedName("thumbPortrait") val thumbPortrait: String?,
    @SerializedName("dateInitFeatured") val dateInitFeatured: String?,
    @SerializedName("dateInitFeaturedString") val dateInitFeaturedString: String?,
    @SerializedName("dateInit") val dateInit: String?,
    @SerializedName("urlCountryImage") val urlCountryImage: String?,
    @SerializedName("dateInitString") val dateInitString: String?,
    @SerializedName("Price") var price: Int?
)
