/*
 * Drives the Facebook and Google paths of the sign-in screen by handing it the results those SDKs
 * return. The Facebook result goes straight to onActivityResult under the SDK's login request
 * code. The Google result goes back through the activity the button started, using Robolectric's
 * receiveResult. In both cases the local server maps the token to an account. Success leaves that
 * account's e-mail and password stored, just as after a form sign-in.
 */
package br.com.evvonex.android.specifics.signIn

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.ViewGroup
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.horizontalList.AppHorizontalListFragment
import br.com.evvonex.android.specifics.awaitScreen
import br.com.evvonex.android.specifics.launchApp
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import br.com.evvonex.android.specifics.storedCredentials
import br.com.evvonex.android.specifics.tapUserIcon
import br.com.evvonex.android.specifics.toastOf
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.fennobex.ottvs.OTTVS
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.LocalServerRule

/**
 * The Facebook and Google buttons. Their SDKs' own sign-in can't complete here, so each job
 * starts from the result the SDK hands the screen back, carrying the service's token.
 */
@RunWith(RobolectricTestRunner::class)
class SocialSignInTest {
    @get:Rule
    val local = LocalServerRule()

    /**
     * The second awaitScreen takes its type, SignInFragment, from the declared return pair.
     */
    private fun openSignIn(): Pair<MainActivity, SignInFragment> {
        val app = launchApp()
        app.awaitScreen<AppHorizontalListFragment>()
        app.tapUserIcon()
        return app to app.awaitScreen()
    }

    /** The result Facebook's login activity returns for a granted [token]. */
    private fun facebookResult(token: String): Intent {
        val permissions = setOf("email", "public_profile")
        // The login request and result types are reached by reflection, with access forced open,
        // so the test can call their constructor and factory directly.
        val requestClass = Class.forName("com.facebook.login.LoginClient\$Request")
        val request = requestClass.getDeclaredConstructor(
            LoginBehavior::class.java, Set::class.java, DefaultAudience::class.java, String::class.java, String::class.java, String::class.java
        ).apply { isAccessible = true }
            .newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, permissions, DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth")
        // The token carries the same permissions as the request, with 10001 as the user id. Only
        // the token string differs between calls.
        val accessToken = AccessToken(token, FacebookSdk.getApplicationId(), "10001", permissions, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createTokenResult", requestClass, AccessToken::class.java)
            .apply { isAccessible = true }
            .invoke(null, request, accessToken) as Parcelable
        return Intent().putExtra("com.facebook.LoginFragment:Result", result)
    }

    @Test
    fun facebookTokenSignsInThroughSocialLoginThenTheForm() {
        val (app, signIn) = openSignIn()
        // The request code that the Facebook login result is routed by, taken from the SDK's
        // offset.
        val facebookLogin = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()

        assertEquals("Não foi possível entrar com esta conta.", toastOf {
            signIn.onActivityResult(facebookLogin, Activity.RESULT_OK, facebookResult("fb-token-desconhecido"))
        })
        // The unknown token is refused with a toast and leaves no user signed in, so the next call
        // starts clean.
        assertNull(OTTVS.currentUser)

        signIn.onActivityResult(facebookLogin, Activity.RESULT_OK, facebookResult("fb-token-ana"))

        app.awaitScreen<AppHorizontalListFragment>()
        assertEquals(1001, OTTVS.currentUserId)
        assertEquals("ana@example.com" to "senha123", storedCredentials())
    }

    @Test
    fun googleTokenSignsInThroughSocialLoginThenTheForm() {
        val (app, signIn) = openSignIn()

        // The button's own inner button is what a finger taps; it starts Google's sign-in activity.
        (signIn.requireView().findViewById<ViewGroup>(R.id.googleLoginButton)).getChildAt(0).performClick()
        val started = shadowOf(app).nextStartedActivityForResult
        // The account is built from JSON. expirationTime is Long.MAX_VALUE / 1000, which is
        // 9223372036854775 seconds, so the expiry lies far in the future.
        val account = GoogleSignInAccount.zaa(
            """{"tokenId":"google-token-bruno","email":"bruno@example.com","expirationTime":"${Long.MAX_VALUE / 1000}","obfuscatedIdentifier":"bruno","grantedScopes":["email"]}"""
        )
        // The result reaches the screen through the intent the button started, in the same way
        // that Google's activity would return it.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))

        app.awaitScreen<AppHorizontalListFragment>()
        assertEquals(1002, OTTVS.currentUserId)
        // The stored pair is the account's e-mail and password rather than the Google token.
        assertEquals("bruno@example.com" to "senha456", storedCredentials())
    }
}
