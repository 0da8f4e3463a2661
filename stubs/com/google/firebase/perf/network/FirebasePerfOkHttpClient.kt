// Stand-in for firebase-perf's FirebasePerfOkHttpClient, which no reachable registry serves. Only
// enqueue(Call, Callback) is used; it hands the call on to OkHttp unchanged, without measuring it.
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Callback

object FirebasePerfOkHttpClient {
    @JvmStatic
    fun enqueue(call: Call, callback: Callback) = call.enqueue(callback)
}
