/*
 * Holds the ad insertion interval read from a remote JSON file; one shared instance lives in the
 * companion, and fetch fills it in the background.
 */
package br.com.evvonex.android

import android.util.Log
import com.github.kittinunf.fuel.Fuel
import org.json.JSONObject

class EvvoNexAdSettings {

    var insertionInterval: Int? = null

    fun fetch() {
        Fuel.get("http://storage.example/media/insertion_settings.json").response { result ->
            try {
                val json = JSONObject(result.get().toString(Charsets.UTF_8))

                // A network failure, bad JSON or a missing key throws, is logged, and leaves the
                // previous value in place.
                insertionInterval = json.getInt("insertion_interval")
            } catch (e: Exception) {
                Log.e("com.fennobex.log", "Error: " + e.localizedMessage)
            }
        }
    }

    companion object {

        val default = EvvoNexAdSettings()

    }

}
