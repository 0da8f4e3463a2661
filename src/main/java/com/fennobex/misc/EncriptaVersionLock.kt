/*
 * Locks out an outdated app. verify downloads a JSON document with Fuel, reads
 * Android.storeVersion and compares it with the installed versionName. When the remote version is
 * higher, it shows a dialog that cannot be dismissed, whose button opens the store link and
 * finishes the activity. Parsing, key and number errors are only logged and the check is dropped.
 */
package com.fennobex.misc

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.github.kittinunf.fuel.Fuel
import org.json.JSONObject

class EncriptaVersionLock {
    companion object {
        fun verify(url: String, activity: Activity) {
            val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            val currentVersion = pInfo.versionName

            Fuel.get(url).response { _, response, _ ->
                Handler(Looper.getMainLooper()).post {
                    try {
                        // A missing key or a non-numeric version part throws here and ends in the
                        // catch below.
                        val json = JSONObject(String(response.data))
                        val remoteVersion = json.getJSONObject("Android").getString("storeVersion")
                        if (isRemoteVersionGreaterThanCurrent(remoteVersion, currentVersion)) {
                            showVersionLock(activity)
                        }
                    } catch (e: Exception) {
                        Log.i("com.fennobex.log", "E: ${e.localizedMessage}")
                    }
                }
            }
        }

        private fun showVersionLock(activity: Activity) {
            AlertDialog.Builder(activity).apply {
                setTitle(LocalizedString("textVersionLockTitle", activity))
                setMessage(LocalizedString("textVersionLockDescription", activity))
                setPositiveButton("OK") { _, _ ->
                    val newIntent = Intent(Intent.ACTION_VIEW)
                    newIntent.setData(Uri.parse(LocalizedString("textVersionLockStoreURL", activity)))
                    activity.startActivity(newIntent)
                    // Finishing after launching the store intent leaves the user no way back into
                    // the outdated activity.
                    activity.finish()
                }
                setCancelable(false)
                create().show()
            }
        }

        private fun isRemoteVersionGreaterThanCurrent(remoteVersion: String, currentVersion: String): Boolean {
            // The shorter list is padded with zeros so 1.2 compares equal to 1.2.0; remote 1.10
            // against current 1.9.2 pads to 1.10.0, then 1 equals 1 and 10 > 9 returns true.
            val remoteVersionArray = remoteVersion.split(".").toMutableList()
            val currentVersionArray = currentVersion.split(".").toMutableList()

            while (remoteVersionArray.size > currentVersionArray.size) {
                currentVersionArray.add("0");
            }
            while (remoteVersionArray.size < currentVersionArray.size) {
                remoteVersionArray.add("0");
            }


            for (i in 0..remoteVersionArray.size - 1) {
                val remote = remoteVersionArray[i].toInt()
                val current = currentVersionArray[i].toInt()
                if (remote != current) {
                    return remote > current
                }
            }

            // Equal versions do not count as greater, so no lock is shown.
            return false
        }
    }
}
