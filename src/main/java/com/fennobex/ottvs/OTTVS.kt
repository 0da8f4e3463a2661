/*
 * Holds the process-wide API client state. signIn stores the login result, and the current user,
 * user id, active subscriptions and their combined plan bits are all derived from it on each read,
 * so they change as soon as it is replaced. currentProfile is set separately. Callers such as the
 * media detail view model read currentUserId and currentProfileId when they build requests.
 */
package com.fennobex.ottvs

import com.fennobex.misc.Constants
import com.fennobex.ottvs.call.login.LoginCall
import com.fennobex.ottvs.exceptions.OTTVSNoInternetConnectionException
import com.fennobex.ottvs.models.Profile
import com.fennobex.ottvs.models.SubscriptionInfo
import com.fennobex.ottvs.models.User

/**
 * The API client's shared state: which service and ticket to talk to, the route overrides, and the
 * signed-in user with their subscriptions.
 */
object OTTVS {

    enum class Environment(val baseURL: String) {
        PRODUCTION("https://api.ottvs.example/OTTVS.svc")
    }

    enum class AuthenticationTicket(val string: String, val retailerId: Int) {
        EVVONEX("EVVONEX-TICKET", 1),
        LOOKE("LOOKE-TICKET", 2),
        PLAYPLUS("PLAYPLUS-TICKET", 3)
    }

    /**
     * isSuccess looks only at error, so a success may still carry a null response.
     */
    class Result<T>(val response: T?, val data: ByteArray?, val error: Throwable?) {
        val isSuccess get() = error == null
    }

    var environment = Environment.PRODUCTION

    var authenticationTicket = AuthenticationTicket.EVVONEX

    @JvmStatic
    var errorHandler: (Throwable?) -> Unit = {}

    /** Endpoint ("/Login") to the whole URL that replaces baseURL() + endpoint. */
    var routeOverrides: HashMap<String, String> = hashMapOf()

    /** The system property `ottvs.baseURL` points the client at another server, such as a local one. */
    fun baseURL(): String = System.getProperty("ottvs.baseURL") ?: environment.baseURL

    /**
     * Changes only through setLoginResult; a failed signIn leaves the previous value in place.
     */
    var loginResult: LoginCall.LoginResult? = null
        private set

    fun setLoginResult(loginResult: LoginCall.LoginResult?) {
        this.loginResult = loginResult
    }

    val currentUser: User? get() = loginResult?.user
    val currentUserId: Int? get() = currentUser?.id
    var currentProfile: Profile? = null
    val currentProfileId: String? get() = currentProfile?.id
    /**
     * Null when nobody is signed in, and empty when no subscription is active.
     */
    val currentActiveSubscriptions: List<SubscriptionInfo>?
        get() = loginResult?.subscriptions?.filter { it.isSubscriptionActive }
    /**
     * For example, active plans with bits 1 and 4 give 5; a missing bit adds 0, and no login gives
     * 0.
     */
    val currentSubscriptionsBitwise: Int
        get() = currentActiveSubscriptions?.fold(0) { bits, it -> bits or (it.planBitwiseId ?: 0) } ?: 0
    /**
     * Null without a login; true when any active subscription is restricted.
     */
    val hasSubscriptionRestrict: Boolean? get() = currentActiveSubscriptions?.any { it.isRestrict == true }
    var canTransact = true

    /**
     * Logs in through /Login. On success loginResult is set before the handler runs; a refusal
     * gives the server's message, and a DNS failure Constants.NO_INTERNET_CONNECTION.
     */
    fun signIn(username: String, password: String, completionHandler: (User?, LoginCall.LoginResult?, Throwable?) -> Unit) {
        LoginCall(username, password).execute {
            val loginResult = it.response?.loginResult
            when {
                // Checked in order: no connection, then other transport errors, then a refusal,
                // where a result other than 0 or a missing user fails even when a reply arrived.
                it.error is OTTVSNoInternetConnectionException ->
                    completionHandler(null, null, Error(Constants.NO_INTERNET_CONNECTION))
                it.error != null -> completionHandler(null, null, it.error)
                loginResult == null || loginResult.result != 0 || loginResult.user == null ->
                    completionHandler(null, loginResult, Error(loginResult?.message ?: Constants.SIGN_IN_ERROR_MESSAGE))
                else -> {
                    setLoginResult(loginResult)
                    completionHandler(loginResult.user, loginResult, null)
                }
            }
        }
    }
}
