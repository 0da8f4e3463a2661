/*
 * Runs the connection diagnostics screen and reads its results text. The first test reaches the
 * screen from the sign-in link and runs every check while the local server answers. It then stops
 * the server, runs the checks again, and asserts only the text added by that run. The second test
 * builds the screen directly and serves the speed downloads from a MockWebServer with chunked
 * bodies, reached through the diagnostics.baseURL system property.
 */
package br.com.evvonex.android.specifics.signIn

import android.widget.Button
import android.widget.TextView
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.specifics.awaitScreen
import br.com.evvonex.android.specifics.launchApp
import br.com.evvonex.android.specifics.tap
import br.com.evvonex.android.specifics.tapUserIcon
import com.fennobex.misc.ConnectionTestActivity
import localserver.LocalOTTVSServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.LocalServerRule
import testing.idleMainLooperUntil

/**
 * The connection diagnostics, from the sign-in screen: each outside host they check is asked of the
 * local server's stand-in (diagnostics.baseURL), and, once it has stopped, each check shows its failure.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionDiagnosticsTest {
    @get:Rule
    val local = LocalServerRule()

    @Test
    fun eachCheckShowsItsResultAndThenItsFailure() {
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()
        app.tapUserIcon()
        app.awaitScreen<SignInFragment>().tap(R.id.diagnosticsTxt)

        // The link starts ConnectionTestActivity instead of showing a fragment. The test takes the
        // intent that was started and builds that activity itself with Robolectric.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ConnectionTestActivity::class.java.name, started.component!!.className)
        val diagnostics = Robolectric.buildActivity(ConnectionTestActivity::class.java, started).setup().get()
        val testBtn = diagnostics.findViewById<Button>(R.id.testBtn)
        val results = diagnostics.findViewById<TextView>(R.id.resultsTxt)

        /**
         * Presses the button and waits for the run to end: the button is disabled while the checks
         * run. The results are never cleared, so this returns the run's own lines.
         */
        fun runChecks(): String {
            // Example: if 120 characters are left from an earlier run, substring(120) returns only
            // the new lines.
            val before = results.text.length
            testBtn.performClick()
            // Waiting for the button to be disabled first keeps the second wait from passing at
            // once, before the run has started.
            idleMainLooperUntil { !testBtn.isEnabled }
            idleMainLooperUntil { testBtn.isEnabled }
            return results.text.substring(before)
        }

        // Addresses, online status of three hosts, download speed of three files.
        val checks = runChecks()
        // The entries are regular expressions. \d+ matches the byte count or speed, [KM]bps
        // matches the unit, and the escaped parentheses match the version line literally.
        listOf(
            "IPv4: 127.0.0.1\n", "IPv6: 127.0.0.1\n",
            "\nApple:\nStatus Code: 200 \nBody: \\d+ bytes\n", "\nAndroid:\nStatus Code: 200 \nBody: \\d+ bytes\n",
            "\nStream Three:\nStatus Code: 200 \nBody: Online - WarmUp \\(v. ${LocalOTTVSServer.VERSION}\\)\n",
            "\nStream One: \\d+ [KM]bps\n", "\nStream Two: \\d+ [KM]bps\n", "\nStream Three: \\d+ [KM]bps\n"
        ).forEach { assertTrue("'$it' in $checks", Regex(it).containsMatchIn(checks)) }

        // With the hosts gone, each check shows its error under its public name.
        local.server.stop()
        val failures = runChecks()
        listOf("IPv4: ", "IPv6: ", "\nApple:\n", "\nAndroid:\n", "\nStream Three:\n", "\nStream One: ", "\nStream Two: ", "\nStream Three: ").forEach {
            assertTrue("'$it' in $failures", failures.contains(it))
        }
        // With the server stopped, no check may report a status code or a speed, and neither
        // address line may end in an address.
        listOf("Status Code", "bps").forEach { assertFalse("'$it' in $failures", failures.contains(it)) }
        assertFalse(failures, Regex("IPv[46]: [0-9a-f.:]+\n").containsMatchIn(failures))
    }

    @Test
    fun aSpeedTestWithoutContentLengthEndsWithItsSpeed() {
        val hosts = MockWebServer()
        hosts.dispatcher = object : Dispatcher() {
            // Every request gets 256 * 1024 = 262144 zeros in 8192-byte chunks, 32 of them. A
            // chunked body carries no Content-Length header, so the speed must come from reading
            // to the body's end.
            override fun dispatch(request: RecordedRequest) = MockResponse().setChunkedBody("0".repeat(256 * 1024), 8192)
        }
        // Set before the activity is built, so its checks use the mock server's URL.
        System.setProperty("diagnostics.baseURL", hosts.url("/diagnostics").toString())
        val diagnostics = Robolectric.buildActivity(ConnectionTestActivity::class.java).setup().get()
        val testBtn = diagnostics.findViewById<Button>(R.id.testBtn)

        testBtn.performClick()
        idleMainLooperUntil { !testBtn.isEnabled }
        idleMainLooperUntil { testBtn.isEnabled }
        val results = diagnostics.findViewById<TextView>(R.id.resultsTxt).text.toString()
        listOf("Stream One", "Stream Two", "Stream Three").forEach {
            assertTrue(results, Regex("\n$it: \\d+ [KM]bps\n").containsMatchIn(results))
        }
        hosts.shutdown()
    }
}
