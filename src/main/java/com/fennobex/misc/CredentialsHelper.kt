/*
 * Deletes the stored username, password and user id from the private credentials preferences file.
 * With a null context the editor stays null, so nothing is removed.
 */
package com.fennobex.misc

import android.content.Context
import android.content.SharedPreferences

object CredentialsHelper {
    fun removeCredentials(context: Context?) {
        var editor:SharedPreferences.Editor? = null
        context?.getSharedPreferences(Constants.CREDENTIALS_STORAGE, Context.MODE_PRIVATE)
            ?.let {
                editor = it.edit()
            }

        editor?.remove("username")
        editor?.remove("password")
        editor?.remove("userId")

        // commit writes synchronously, and its success result is ignored.
        editor?.commit()
    }
}
