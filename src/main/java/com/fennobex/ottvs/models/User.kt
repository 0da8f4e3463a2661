/*
 * Holds a user profile that Gson fills from the JSON keys named in the annotations. Only id is
 * declared non-null; every other field, from address and contact data to plan, retailer and
 * registration flags, is nullable and must be null-checked by callers.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so the profile can be edited after parsing. Property names follow the
 * JSON keys except that UserId maps to id and ZIP to zip, and the mobile area code is an Int while
 * its number is a String.
 */
class User(

    @SerializedName("UserId")
    var id : Int,

    @SerializedName("Address")
    var address : String?,

    @SerializedName("AddressAdditionalNumber")
    var addressAdditionalNumber : String?,

    @SerializedName("AddressCity")
    var addressCity : String?,

    @SerializedName("AddressDistrict")
    var addressDistrict : String?,

    @SerializedName("AddressNumber")
    var addressNumber : String?,

    @SerializedName("AddressState")
    var addressState : String?,

    @SerializedName("Birthday")
    var birthday : String?,

    @SerializedName("CountryCode")
    var countryCode : Int?,

    @SerializedName("Document")
    var document : String?,

    @SerializedName("Email")
    var email : String?,

    @SerializedName("FirstName")
    var firstName : String?,

    @SerializedName("LastName")
    var lastName : String?,

    @SerializedName("Gender")
    var gender : String?,

    @SerializedName("MaritalStatus")
    var maritalStatus : String?,

    @SerializedName("PersonType")
    var personType : String?,

    @SerializedName("PhoneCelularAreaCode")
    var phoneCelularAreaCode : Int?,

    @SerializedName("PhoneCelularNumber")
    var phoneCelularNumber : String?,

    @SerializedName("PlanId")
    var planId : Int?,

    @SerializedName("RetailerId")
    var retailerId : Int?,

    @SerializedName("RetailerUserId")
    var retailerUserId : String?,

    @SerializedName("SourceId")
    var sourceId : Int?,

    @SerializedName("UserName")
    var userName : String?,

    @SerializedName("ZIP")
    var zip : String?,

    //Registro de usuário não foi concluido - TRUE = REGISTRO NÃO COMPLETO | FALSE = REGISTRO COMPLETO
    @SerializedName("RegisterNotCompleted")
    var registerNotCompleted : Boolean?,


    @SerializedName("TokenChatBot")
    var tokenChatBot : String?
)
