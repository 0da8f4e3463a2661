/*
 * Provides a per-device identifier read from the system ANDROID_ID setting, optionally joined with
 * a timestamp. A debuggable build can substitute a preset identifier instead. One shared instance
 * is reached through default(), so an identifier set with _debug_setIdentifier on it is seen by
 * both identifier methods, but only while the app's debuggable flag is set.
 */
package com.fennobex.deviceIdentityManager

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.provider.Settings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DeviceIdentityManager {
    // Object that holds the same instance over the entire application
    companion object {
        private var singleton = DeviceIdentityManager()

        fun default(): DeviceIdentityManager {
            return singleton
        }
    }

    var _debug_identifier: String? = null

    fun _debug_setIdentifier(identifier: String) {
        _debug_identifier = identifier
    }

    @SuppressLint("HardwareIds")
    fun identifier(context: Context): String {
        // The flags are masked with FLAG_DEBUGGABLE, and a positive result means a debuggable
        // build. The override then wins only if one was set, so non-debuggable builds always read
        // ANDROID_ID.
        return if (0 < context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE && _debug_identifier != null) {
            _debug_identifier!!
        } else {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }

    fun identifierWithTime(context: Context): String {
        if (0 < context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE && _debug_identifier != null) {
            // The override is returned as is, with no timestamp appended.
            return _debug_identifier!!
        }

        @SuppressLint("HardwareIds")
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
        // The time is rendered at a fixed GMT-03:00 offset, whatever the device's zone, so an
        // instant of 15:30:00 UTC yields a time part of 12-30-00.
        dateFormatter.timeZone = TimeZone.getTimeZone("GMT-03:00")
        val formatted = dateFormatter.format(Date(System.currentTimeMillis()))

        // The two parts are joined by a double "@" separator, giving a result shaped like
        // id@@yyyy-MM-dd-HH-mm-ss.
        return "$id@@$formatted"
    }
}
