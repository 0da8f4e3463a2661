/*
 * Runs Application.signInAndJoinDomain under Robolectric against LocalServerRule's server and
 * checks what its completion callback reports. awaitOnMain turns that callback into a returned
 * value: null on success, or the Throwable on failure.
 */
package br.com.evvonex.android

import android.content.Context
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.OTTVS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.LocalServerRule
import testing.awaitOnMain

/** The automatic sign-in at launch: stored encrypted credentials, then join domain. */
@RunWith(RobolectricTestRunner::class)
class ApplicationSignInTest {
    @get:Rule
    val local = LocalServerRule()

    private val application get() = RuntimeEnvironment.getApplication() as Application

    private fun storeCredentials(username: String, password: String) {
        val crypto = EncriptaCrypto()
        // Stores the hex of the encrypted strings under the keys the sign-in reads. commit writes
        // synchronously, so the values exist before the sign-in starts.
        application.getSharedPreferences("credentials.storage", Context.MODE_PRIVATE).edit()
            .putString("username", crypto.byteArrayToHex(crypto.encrypt(username)))
            .putString("password", crypto.byteArrayToHex(crypto.encrypt(password)))
            .commit()
    }

    @Test
    fun storedCredentialsSignInAndJoinTheDomain() {
        storeCredentials("bruno@example.com", "senha456")
        val error = awaitOnMain<Throwable?> { done -> application.signInAndJoinDomain { done(it) } }
        assertNull(error)
        // A successful sign-in leaves OTTVS holding the server's id for this login.
        assertEquals(1002, OTTVS.currentUserId)
    }

    @Test
    fun missingOrRefusedCredentialsEndInAnError() {
        // Nothing has been stored yet, so the sign-in ends with this fixed message.
        val missing = awaitOnMain<Throwable?> { done -> application.signInAndJoinDomain { done(it) } }
        assertEquals("No username or password provided", missing!!.message)

        // Now a stored login with a wrong password: the server's refusal message arrives as the
        // error, and no login result is kept.
        storeCredentials("bruno@example.com", "antiga")
        val refused = awaitOnMain<Throwable?> { done -> application.signInAndJoinDomain { done(it) } }
        assertEquals("Usuário ou senha inválida.", refused!!.localizedMessage)
        assertNull(OTTVS.loginResult)
    }
}
