/*
 * Sets up process-wide services when the app starts and provides a two-step sign-in. onCreate
 * sends OTTVS errors to Crashlytics and RxJava errors either to the thread's uncaught-exception
 * handler or to the log. It then sets the OTTVS, Widevine and theme settings and starts remote
 * fetches. signInAndJoinDomain runs signIn and then joinDomain, because joinDomain reads the user
 * id that a successful sign-in leaves in OTTVS.loginResult.
 */
package br.com.evvonex.android

import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.util.Log
import br.com.evvonex.android.modules.download.AppDownloadService
import com.fennobex.deviceIdentityManager.DeviceIdentityManager
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.encriptaDownloader.EncriptaDownloader
import com.fennobex.encriptaThemeManager.ThemeManager
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.joinDomain.JoinDomainCall
import com.fennobex.ottvs.extension.PlanImageManager
import com.fennobex.ottvs.routeOverride.RouteOverride
import com.fennobex.widevine.Widevine
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import kotlinx.serialization.internal.HexConverter

class Application : android.app.Application() {

    companion object {
        /**
         * Kept in the companion, so it is shared across the process and is false again after a
         * restart.
         */
        var hasAttemptedLogin = false
    }

    override fun onCreate() {
        super.onCreate()

        // Null throwables are ignored, and only non-null ones are recorded as non-fatal
        // Crashlytics reports.
        OTTVS.errorHandler = {
            if (it != null) {
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        }

        RxJavaPlugins.setErrorHandler { throwable ->
            var e = if (throwable is io.reactivex.rxjava3.exceptions.UndeliverableException) throwable.cause ?: throwable else throwable
            if (e is NullPointerException || e is IllegalArgumentException) {
                Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), e)
            } else if (e is IllegalStateException) {
                Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), e)
            } else {
                Log.w("com.fennobex.log", "RxJava catch all: ", e)
            }
        }

        // Both branches assign the same values, so debuggable and release builds get the same
        // ticket, production environments and dark theme.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            OTTVS.authenticationTicket = OTTVS.AuthenticationTicket.EVVONEX
            OTTVS.environment = OTTVS.Environment.PRODUCTION
            Widevine.environment = Widevine.Environment.PRODUCTION
            ThemeManager.currentTheme = ThemeManager.Theme.DARK
        } else {
            OTTVS.authenticationTicket = OTTVS.AuthenticationTicket.EVVONEX
            OTTVS.environment = OTTVS.Environment.PRODUCTION
            Widevine.environment = Widevine.Environment.PRODUCTION
            ThemeManager.currentTheme = ThemeManager.Theme.DARK
        }

        RouteOverride.readRouteOverrides(this, R.raw.route_overrides_android, "https://storage.example/media/route_overrides_android.json")
        // The fetch is asynchronous, so insertionInterval stays null until the response has been
        // parsed.
        EvvoNexAdSettings.default.fetch()

        PlanImageManager.fetchPlanImages()

        // Becomes EncriptaDownloader.default, the downloader of the detail screen and the player.
        EncriptaDownloader(this, AppDownloadService::class.java)
    }

    /**
     * Stops at the first failing step and passes that error on; the handler gets null only when
     * both sign-in and domain join succeed.
     */
    fun signInAndJoinDomain(completionHandler: ((Throwable?) -> Unit)?) {
        signIn { error ->
            if (error != null) {
                completionHandler?.invoke(error)
                return@signIn
            }

            joinDomain { error ->
                if (error != null) {
                    completionHandler?.invoke(error)
                    return@joinDomain
                }

                completionHandler?.invoke(null)
            }
        }
    }

    private fun signIn(completionHandler: ((Throwable?) -> Unit)?) {
        val encryptedUsername = getSharedPreferences("credentials.storage", MODE_PRIVATE).getString("username", null)
        val encryptedPassword = getSharedPreferences("credentials.storage", MODE_PRIVATE).getString("password", null)

        // Missing credentials fail at once on the caller's thread, whereas the network result is
        // posted to the main looper.
        if (encryptedUsername == null || encryptedPassword == null) {
            completionHandler?.invoke(Error("No username or password provided"))
            return
        }

        val encriptaCrypto = EncriptaCrypto()
        // Stored values are hex strings of encrypted bytes, so they are hex-decoded and then
        // decrypted; a null decryption result fails the sign-in.
        val username = encriptaCrypto.decrypt(HexConverter.parseHexBinary(encryptedUsername))
        val password = encriptaCrypto.decrypt(HexConverter.parseHexBinary(encryptedPassword))

        if (username == null || password == null) {
            completionHandler?.invoke(Error("Invalid username and/or password"))
            return
        }

        OTTVS.signIn(username, password) { _, _, error ->
            Handler(Looper.getMainLooper()).post { completionHandler?.invoke(error) }
        }
    }

    fun joinDomain(completionHandler: ((Throwable?) -> Unit)?) {
        // Needs a prior successful sign-in: without a login result or user, the !! throws instead
        // of calling the handler.
        val uuid = OTTVS.loginResult!!.user!!.id
        val deviceCode = DeviceIdentityManager.default().identifier(this)

        JoinDomainCall(uuid, deviceCode).execute {
            Handler(Looper.getMainLooper()).post { completionHandler?.invoke(it.error) }
        }
    }

}
