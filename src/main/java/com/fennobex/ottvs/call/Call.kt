/*
 * Sends a JSON request to the OTTVS service and returns a typed result through a callback.
 * Subclasses choose the endpoint, and optionally the HTTP method, and add their fields to the
 * shared parameters map. The authentication ticket is written into that map at construction and
 * again before each request is built. execute turns the parameters into a key-sorted JSON body,
 * stores the built request and enqueues it on a per-instance OkHttp client through the Firebase
 * Performance wrapper. The asynchronous callback maps network errors, non-2xx status codes, empty
 * bodies and parse failures to distinct exception types, or decodes the body into classType.
 */
package com.fennobex.ottvs.call

import android.util.Log
import android.util.Range
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.OTTVS.Result
import com.fennobex.ottvs.exceptions.OTTVSFailedToSerializeDataException
import com.fennobex.ottvs.exceptions.OTTVSHTTPStatusCodeException
import com.fennobex.ottvs.exceptions.OTTVSInvalidParametersException
import com.fennobex.ottvs.exceptions.OTTVSNoInternetConnectionException
import com.fennobex.ottvs.exceptions.OTTVSOkHttpException
import com.fennobex.ottvs.exceptions.OTTVSReceivedNoDataException
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import java.io.IOException
import java.net.UnknownHostException
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * classType is the Gson target for a successful response body; a parameters map passed in is
 * adopted as the same instance, not copied, so later writes by the caller reach the request.
 */
open class Call<T>(val classType: Class<T>, parameters: HashMap<String, Any?>? = null) {

    open fun method(): String {
        return "POST"
    }

    open fun endpoint(): String {
        return ""
    }

    var parameters: HashMap<String, Any?> = parameters ?: hashMapOf()
    var request: Request? = null
    /**
     * Each Call builds its own client; the 30-second call timeout bounds the whole exchange, from
     * connecting through reading the body.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(30, TimeUnit.SECONDS)
        .build()

    var printRequest: Boolean = false
    var printResponse: Boolean = false

    /**
     * Runs before any subclass init block, so subclass parameters are added after the ticket key.
     */
    init {
        configureTicket()
    }

    /**
     * The three %s slots take the URL, the method and the JSON body, in that order.
     */
    private fun debugFormatForType(type: String): String {
        return "\n\n------- HTTP ${type} Debug -------\n" +
                "URL: %s;\n" +
                "METHOD: %s;\n" +
                "\n" +
                "BODY:\n" +
                "\n" +
                "%s" +
                "\n\n------- END HTTP ${type} Debug -------\n\n"
    }

    fun debug() {
        this.printRequest = true
        this.printResponse = true
    }

    /**
     * An override registered for the endpoint replaces the whole URL; otherwise the endpoint is
     * appended to the base URL, for example the base plus "/AddOrUpdateProfile".
     */
    private fun fullURL(): String {
        return OTTVS.routeOverrides.get(endpoint())
            ?: (OTTVS.baseURL() + endpoint())
    }

    fun bundle(): Request {

        // Refreshed here so the body carries the ticket current at send time rather than the one
        // present at construction.
        configureTicket()

        val safeParams = formatHashMap(this.parameters)
        val json = Gson().toJson(safeParams)

        return Request.Builder()
            .url(fullURL())
            .method(method(), json.toRequestBody("application/json".toMediaType()))
            .build()
    }

    private fun configureTicket() {
        parameters["AuthenticationTicket"] = OTTVS.authenticationTicket.string
    }

    private fun setupResponseHandler(completionHandler: ((Result<T>) -> Unit)?) {

        // Nothing is sent if no request has been stored; execute stores it just before calling
        // this.
        this.request?.let {

            val call = client.newCall(it)
            FirebasePerfOkHttpClient.enqueue(call, object : Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {

                    // A failed host lookup is reported as no internet connection; every other
                    // IOException becomes a generic OkHttp error.
                    if (e is UnknownHostException) {
                        val result = Result<T>(null, null, OTTVSNoInternetConnectionException(e))
                        completionHandler?.invoke(result)
                    } else {
                        val result = Result<T>(null, null, OTTVSOkHttpException(e))
                        completionHandler?.invoke(result)
                    }
                    Log.e("com.fennobex.log", "Error: \n\n\n${e.localizedMessage}\n\n\n")
                }

                override fun onResponse(call: okhttp3.Call, response: Response) {


                    // The body is read once into bytes and reused by every outcome below.
                    val getData = response.body?.bytes()

                    // If the status code is other than 2xx
                    if (!Range.create(200, 299).contains(response.code)) {
                        // The range is inclusive, so 204 passes and 300 fails; the raw bytes still
                        // go back with the status error.
                        val result = Result<T>(null, getData, OTTVSHTTPStatusCodeException(response.code))
                        completionHandler?.invoke(result)
                        return
                    }

                    // No data was received in the response
                    if (getData == null) {
                        val result = Result<T>(null, null, OTTVSReceivedNoDataException())
                        completionHandler?.invoke(result)
                        return
                    }

                    try {

                        val responseString = String(getData)

                        // Any parse failure, including a body that is not JSON, falls to the catch
                        // below and still returns the raw bytes.
                        val value = Gson().fromJson<T>(responseString, classType)
                        val result = Result<T>(value, getData, null)
                        completionHandler?.invoke(result)
                    } catch (e: Exception) {
                        val result = Result<T>(null, getData, OTTVSFailedToSerializeDataException())
                        completionHandler?.invoke(result)
                    }

                }

            })
        }
    }

    fun execute(completionHandler: ((Result<T>) -> Unit)?) {

        configureTicket()

        // Serialized here only for the debug log; bundle builds the JSON it actually sends in the
        // same way.
        val safeParams = formatHashMap(this.parameters)
        val json = Gson().toJson(safeParams)

        val request = bundle()

        if (request == null) {
            val result = Result<T>(null, null, OTTVSInvalidParametersException())
            completionHandler?.invoke(result)
            return
        }

        this.request = request

        if (printRequest) {
            val format = debugFormatForType("Request")
            Log.i(
                "com.fennobex.log", String.format(
                    format,
                    request.url,
                    request.method,
                    json
                )
            )
        }

        // Must come after the assignment to this.request, which the handler reads.
        setupResponseHandler(completionHandler)
    }

    // Copies the map with sorted keys, recursing into nested maps and lists
    private fun formatHashMap(hashMap: HashMap<String, Any?>): TreeMap<String, Any?> {
        // Keys land in a TreeMap, so the JSON key order is stable: {b=1, a={d=2, c=3}} becomes
        // {"a":{"c":3,"d":2},"b":1}.
        val result = TreeMap<String, Any?>()
        val keys = hashMap.keys
        keys.sorted().forEach {

            // Only HashMap and ArrayList values are copied recursively; other map or list types
            // are stored unchanged.
            if (hashMap[it] is HashMap<*, *>) {
                result[it] = formatHashMap(hashMap[it] as HashMap<String, Any?>)
                return@forEach
            }

            if (hashMap[it] is ArrayList<*>) {
                result[it] = formatList(hashMap[it] as ArrayList<Any?>)
                return@forEach
            }

            result[it] = hashMap[it]
        }
        return result
    }

    /**
     * Keeps element order and returns a new list, formatting nested maps and lists the same way.
     */
    private fun formatList(list: ArrayList<Any?>): Any {
        return list.map {
            when (it) {
                is HashMap<*, *> ->
                    formatHashMap(it as HashMap<String, Any?>)
                is ArrayList<*> ->
                    formatList(it as ArrayList<Any?>)
                else -> it
            }
        }
    }
}
