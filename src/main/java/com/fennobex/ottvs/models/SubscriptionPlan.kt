/*
 * Holds one subscription plan that Gson fills from the annotated JSON keys; id is the only
 * non-null property, and its status key is lowercase, unlike the rest.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class SubscriptionPlan(

    @SerializedName("BitwiseId")
    var bitwiseId : Int?,

    @SerializedName("Id")
    var id : Int,

    @SerializedName("Description")
    var description : String?,

    @SerializedName("LogoImageUrl")
    var logoImageUrl : String?,

    @SerializedName("BadgeImageUrl")
    var badgeImageUrl : String?,

    @SerializedName("Name")
    var name : String?,

    @SerializedName("RID")
    var RID : Int?,

    @SerializedName("status")
    var status : Int?

)
