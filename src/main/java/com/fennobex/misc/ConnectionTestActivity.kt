/*
 * Runs a connection check each time the button is tapped and shows a growing text report.
 * performTest calls the fetch helpers one at a time, appends each returned string to the shared
 * results field, and redraws the results view on the main thread after every step. Each helper
 * turns a Fuel callback into a suspend call with suspendCoroutine and turns failures into report
 * text instead of throwing. onCreate must inject the views before it sets the click listener,
 * because both outlets start as null.
 */
package com.fennobex.misc

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.fennobex.xmlInjector.XMLInject
import com.fennobex.xmlInjector.XMLOutlet
import com.fennobex.xmlInjector.getLayoutId
import com.github.kittinunf.fuel.Fuel
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ConnectionTestActivity : Activity() {
    @XMLOutlet
    private var testBtn: Button? = null
    @XMLOutlet
    private var resultsTxt: TextView? = null
    /**
     * Accumulates the report; nothing in this class clears it, so each run appends to the text of
     * earlier runs.
     */
    var results = ""

    // The system property diagnostics.baseURL, when set, has each address asked of <diagnostics.baseURL>/<host><path>
    private fun address(url: String) = System.getProperty("diagnostics.baseURL")?.let { url.replaceFirst("https://", "$it/") } ?: url

    /**
     * Resumes once with the "ip" field of the JSON reply; the callback ignores Fuel's result, so a
     * failed request reaches the JSON parse with whatever body it has and reports the parse
     * exception's message.
     */
    private suspend fun fetchIPv6Address() = suspendCoroutine { continuation: Continuation<String> ->
        Fuel.get(address("https://api6.ipify.org?format=json")).response { _, response, _ ->
            continuation.resume(
                try {
                    "IPv6: ${JSONObject(String(response.data)).get("ip")}\n"
                } catch (exception: Exception) {
                    "IPv6: ${exception.localizedMessage}\n"
                }
            )
        }
    }

    /**
     * Same as fetchIPv6Address, but for the IPv4 lookup.
     */
    private suspend fun fetchIPv4Address() = suspendCoroutine { continuation: Continuation<String> ->
        Fuel.get(address("https://api.ipify.org?format=json")).response { _, response, _ ->
            continuation.resume(
                try {
                    "IPv4: ${JSONObject(String(response.data)).get("ip")}\n"
                } catch (exception: Exception) {
                    "IPv4: ${exception.localizedMessage}\n"
                }
            )
        }
    }

    // Errors have the real host name replaced by the public name
    private suspend fun fetchOnlineStatus(url: String, name: String, publicName: String) = suspendCoroutine { continuation: Continuation<String> ->
        Fuel.get(address(url)).response { _, response, result ->
            try {
                // component2 is the error side of Fuel's Result; null means the request succeeded.
                val exception = result.component2()
                if (exception != null) {
                    continuation.resume("\n$publicName:\n${exception.localizedMessage.replace(name, publicName)}\n")
                } else {
                    var body = String(response.data)
                    if (body.contains("Online - WarmUp (v. ")) {
                        val start = body.indexOf("Online - WarmUp (v. ")
                        // The end index is relative to start, so start is added back, and +1 keeps
                        // the ")". If the marker begins at index 10 and ")" lies 23 characters
                        // after it, the substring is 10 until 34.
                        body = body.substring(start, body.substring(start).indexOf(")") + start + 1)
                    } else {
                        body = "${response.data.size} bytes"
                    }

                    continuation.resume("\n$publicName:\nStatus Code: ${response.statusCode} \nBody: $body\n")
                }
            } catch (exception: Exception) {
                // Catches parsing or substring failures so the continuation still resumes and the
                // caller is not left suspended.
                continuation.resume("\n$publicName: ${exception.localizedMessage}\n")
            }
        }
    }

    private suspend fun fetchDownloadSpeed(url: String, name: String, publicName: String) = suspendCoroutine { continuation: Continuation<String> ->
        var startTime: Long? = null
        var downloadSpeed = 0.0
        // Keeps the response handler from resuming a second time, which suspendCoroutine rejects
        // with an IllegalStateException.
        var resumed = false
        Log.i("com.fennobex.log", "Aaaaaa")
        val progress = { readBytes: Long, totalBytes: Long ->
            if (startTime == null) {
                startTime = Date().time
            }
            Log.i("com.fennobex.log", "Progress: $readBytes/$totalBytes")
            // The continuation resumes on the progress call that reports every byte read, or in
            // the response handler below when the download fails before that or when no content
            // length tells when every byte is read.
            if (readBytes == totalBytes) {
                resumed = true
                // Kilobits divided by elapsed seconds, timed from the first progress call. For
                // example, 2,000,000 bytes in 4,000 ms gives 16,000 kbit over 4 s, which is 4,000
                // Kbps.
                downloadSpeed = ((totalBytes * 8 / 1000.0) / ((Date().time - startTime!!) / 1000.0))
                // Above 1536 Kbps the value is divided by 1000, so 4,000 Kbps is shown as 4 Mbps;
                // toInt truncates the decimals.
                val unit = if (downloadSpeed > 1536) { downloadSpeed /= 1000.0; "Mbps" } else "Kbps"
                continuation.resume("\n$publicName: ${downloadSpeed.toInt()} $unit\n")
            }
        }
        Fuel.get(address(url)).responseProgress(progress).response { _, response, result ->
            Log.i("com.fennobex.log", "Response: ${response.statusCode}")
            val exception = result.component2()
            if (exception != null && !resumed) {
                continuation.resume("\n$publicName: ${exception.localizedMessage.replace(name, publicName)}\n")
            } else if (!resumed) {
                // Feeds the whole body through the progress lambda as a finished read, so the
                // speed is computed and the continuation resumed there.
                progress(response.data.size.toLong(), response.data.size.toLong())
            }
        }
    }

    /**
     * Each async is awaited before the next one starts, so the requests run one after another. The
     * view updates switch to Main because this method runs off the main thread.
     */
    private suspend fun performTest() {
        withContext(Dispatchers.Main) {
            // Disabled until the final step below, so the button cannot start a second run while
            // this one is in progress.
            testBtn?.isEnabled = false
            resultsTxt?.text = results
        }
        // IP
        results += GlobalScope.async { fetchIPv4Address() }.await()
        withContext(Dispatchers.Main) {
            resultsTxt?.text = results
        }
        results += GlobalScope.async { fetchIPv6Address() }.await()
        withContext(Dispatchers.Main) {
            resultsTxt?.text = results
        }
        // Internet status
        results += GlobalScope.async { fetchOnlineStatus("https://www.apple.com/", "www.apple.com", "Apple") }.await()
        withContext(Dispatchers.Main) {
            resultsTxt?.text = results
        }
        results += GlobalScope.async { fetchOnlineStatus("https://www.android.com/", "www.android.com", "Android") }.await()
        withContext(Dispatchers.Main) {
            resultsTxt?.text = results
        }
        results += GlobalScope.async { fetchOnlineStatus("https://api.streamthree.example/", "api.streamthree.example", "Stream Three") }.await()
        withContext(Dispatchers.Main) {
            resultsTxt?.text = results
        }
        // Speed
        results += GlobalScope.async { fetchDownloadSpeed("https://cdn.streamone.example/speedtest.bin", "cdn.streamone.example", "Stream One") }.await()
        withContext(Dispatchers.Main) {
            resultsTxt?.text = results
        }
        results += GlobalScope.async { fetchDownloadSpeed("https://cdn.streamtwo.example/speedtest.bin", "cdn.streamtwo.example", "Stream Two") }.await()
        withContext(Dispatchers.Main) {
            resultsTxt?.text = results
        }
        results += GlobalScope.async { fetchDownloadSpeed("https://cdn.streamthree.example/speedtest.bin", "cdn.streamthree.example", "Stream Three") }.await()
        withContext(Dispatchers.Main) {
            resultsTxt?.text = results
        }
        withContext(Dispatchers.Main) {
            testBtn?.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(this.applicationContext.getLayoutId("activity_connection_test"))
        // Fills the @XMLOutlet fields from the layout set just above; until then testBtn is null
        // and no listener would be attached.
        XMLInject.injectIntoActivity(this)

        testBtn?.setOnClickListener {
            // Runs on GlobalScope's default dispatcher, so the network waits stay off the main
            // thread and are not tied to this activity's lifecycle.
            GlobalScope.launch {
                performTest()
            }
        }
    }
}
