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
 * The connection diagnostics, from the sign-in screen. Every host it checks is outside and can't be
 * reached here (no name resolves), so each check shows its failure.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionDiagnosticsTest {
    @get:Rule
    val local = LocalServerRule()

    @Test
    fun eachCheckShowsItsFailure() {
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()
        app.tapUserIcon()
        app.awaitScreen<SignInFragment>().tap(R.id.diagnosticsTxt)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(ConnectionTestActivity::class.java.name, started.component!!.className)
        val diagnostics = Robolectric.buildActivity(ConnectionTestActivity::class.java, started).setup().get()
        val testBtn = diagnostics.findViewById<Button>(R.id.testBtn)
        val results = diagnostics.findViewById<TextView>(R.id.resultsTxt)

        testBtn.performClick()
        // The button is disabled while the checks run; the results are never cleared.
        idleMainLooperUntil { testBtn.isEnabled && results.text.isNotEmpty() }

        // Addresses, online status of three hosts, download speed of three files: each an error.
        val text = results.text.toString()
        listOf("IPv4: ", "IPv6: ", "\nApple:\n", "\nAndroid:\n", "\nStream Three:\n", "\nStream One: ", "\nStream Two: ", "\nStream Three: ").forEach {
            assertTrue("'$it' in $text", text.contains(it))
        }
        listOf("Status Code", "bps").forEach { assertFalse("'$it' in $text", text.contains(it)) }
        assertFalse(text, Regex("IPv[46]: [0-9a-f.:]+\n").containsMatchIn(text))
    }
}
