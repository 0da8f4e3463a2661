/*
 * Collects the user's editable fields and turns them into the request map through getDictionary.
 * Each property goes under one key, mostly its own name capitalized, except that username goes
 * under Email and zipCode under ZIP.
 */
package com.fennobex.ottvs.models

/**
 * The user data a form fills in, sent to /UpdateUser under the User keys. username holds the
 * e-mail. Fields left null are not sent, so the server keeps their values.
 */
class UserFields {
    var username: String? = null
    var password: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var birthday: String? = null
    var gender: String? = null
    var document: String? = null
    var phoneCelularAreaCode: Int? = null
    var phoneCelularNumber: String? = null
    var address: String? = null
    var addressNumber: String? = null
    var addressDistrict: String? = null
    var addressCity: String? = null
    var addressState: String? = null
    var addressAdditionalNumber: String? = null
    var zipCode: String? = null
    var countryCode: Int? = null

    fun getDictionary(): HashMap<String, Any?>? {
        // The values are typed Any? because two of them are Int (the area code and the country
        // code) and the rest are String.
        val dictionary = hashMapOf<String, Any?>(
            "Email" to username,
            "Password" to password,
            "FirstName" to firstName,
            "LastName" to lastName,
            "Birthday" to birthday,
            "Gender" to gender,
            "Document" to document,
            "PhoneCelularAreaCode" to phoneCelularAreaCode,
            "PhoneCelularNumber" to phoneCelularNumber,
            "Address" to address,
            "AddressNumber" to addressNumber,
            "AddressDistrict" to addressDistrict,
            "AddressCity" to addressCity,
            "AddressState" to addressState,
            "AddressAdditionalNumber" to addressAdditionalNumber,
            "ZIP" to zipCode,
            "CountryCode" to countryCode
        )
        // Removing through the values view removes whole entries, so a null field leaves no key at
        // all. Example: with only firstName = "Ana" and countryCode = 55 set, the result is
        // {FirstName=Ana, CountryCode=55}; with nothing set, it is an empty map, never null.
        dictionary.values.removeAll { it == null }
        return dictionary
    }
}
