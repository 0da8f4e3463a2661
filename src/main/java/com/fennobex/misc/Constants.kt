/*
 * Shared string constants: the preferences file name used for stored credentials, a
 * language-selection key, and fixed error texts for sign-in and connectivity.
 */
package com.fennobex.misc

object Constants {
    const val CREDENTIALS_STORAGE = "credentials.storage"
    const val LANGUAGE_SELECTION = "LANGUAGE_SELECTION"
    const val NO_INTERNET_CONNECTION = "No internet connection"
    const val SIGN_IN_WRONG_PASSWORD = "Usuário ou senha inválida."
    const val SIGN_IN_ERROR_MESSAGE = "Sign in error. Check your username and/or password."
    const val NO_USERNAME_PASSWORD_PROVIDED = "No username or password provided"
}
