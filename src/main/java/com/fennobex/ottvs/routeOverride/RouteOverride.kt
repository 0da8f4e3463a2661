/*
 * Merges endpoint-to-URL overrides into OTTVS.routeOverrides. readRouteOverrides reads and merges
 * the bundled JSON on the caller's thread, then starts an asynchronous fetch whose parsed map is
 * merged on top when it arrives.
 */
package com.fennobex.ottvs.routeOverride

import android.content.Context
import com.fennobex.ottvs.OTTVS
import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Fills OTTVS.routeOverrides ({"/Endpoint": "full URL"}) from the bundled raw file, then from the
 * remote one, whose entries win. A remote failure keeps the bundled routes.
 */
object RouteOverride {
    /**
     * Gson needs this captured TypeToken to build a HashMap<String, String>, because a plain class
     * literal loses the type arguments.
     */
    private val type = object : TypeToken<HashMap<String, String>>() {}.type

    fun readRouteOverrides(context: Context, rawResId: Int, url: String) {
        val bundled = context.resources.openRawResource(rawResId).bufferedReader().use { it.readText() }
        apply(bundled)
        Fuel.get(url).responseString { _, _, result ->
            result.fold({ apply(it) }, {})
        }
    }

    private fun apply(json: String) {
        // JSON that cannot be parsed yields null and changes nothing. Otherwise, keys already
        // present are overwritten and all other entries are kept.
        runCatching { Gson().fromJson<HashMap<String, String>>(json, type) }.getOrNull()?.let {
            OTTVS.routeOverrides.putAll(it)
        }
    }
}
