// Stand-in for Firebase Performance's OkHttp wrapper, which no registry serves here: enqueue hands
// the call on to OkHttp without measuring it.
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Callback

object FirebasePerfOkHttpClient {
    @JvmStatic
    fun enqueue(call: Call, callback: Callback) {
        call.enqueue(callback)
    }
}
