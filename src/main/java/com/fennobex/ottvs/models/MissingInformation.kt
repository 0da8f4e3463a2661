/*
 * Enum whose value holds the string form of each missing-information case.
 */
package com.fennobex.ottvs.models

enum class MissingInformation(val value: String) {
    NO_PHONE_NUMBER_FOUND("NoPhoneNumberFound")
}
