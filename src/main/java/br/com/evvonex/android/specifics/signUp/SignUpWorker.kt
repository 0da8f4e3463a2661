/*
 * Wraps three remote calls as Observables on an IService, RemoteService by default, which the
 * constructor lets callers replace. Each call treats result code 0 as success and any other code
 * as an error carrying the server's message or "Invalid state". addSimpleUser chains straight into
 * signIn, so it emits the new user's id from the login response, which updateUser then needs.
 */
package br.com.evvonex.android.specifics.signUp

import com.fennobex.ottvs.call.addSimpleUser.AddSimpleUserCall
import com.fennobex.ottvs.call.loginEssentials.LoginEssentialsCall
import com.fennobex.ottvs.call.updateUser.UpdateUserCall
import com.fennobex.ottvs.models.UserFields
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import io.reactivex.rxjava3.core.Observable

class SignUpWorker(val service: IService = RemoteService()) {
    fun addSimpleUser(username: String, password: String, firstName: String): Observable<Int?> {
        val call = AddSimpleUserCall(username, password, firstName)

        return service.execute(call)
                .flatMap {
                    // A missing result object gives null, which is not 0, so it also counts as a
                    // failure.
                    if (it.addSimpleUserCallResult?.result == 0) {
                        signIn(username, password)
                    } else {
                        // Throwing inside flatMap ends the stream with onError, which the view
                        // model turns into its error value.
                        throw Throwable(it.addSimpleUserCallResult?.message ?: "Invalid state")
                    }
                }
    }

    fun updateUser(userId: Int, userFields: UserFields): Observable<Boolean> {
        val call = UpdateUserCall(userId, userFields)

        return service.execute(call)
                .map {
                    if (it.updateUserResult?.result == 0) {
                        true
                    } else {
                        throw Throwable(it.updateUserResult?.message ?: "Invalid state")
                    }
                }
    }

    fun signIn(username: String, password: String): Observable<Int?> {
        val call = LoginEssentialsCall(username, password)

        return service.execute(call)
                .map {
                    // Unlike the other calls, loginEssentialsResult is read without a safe call.
                    if (it.loginEssentialsResult.result == 0) {
                        it.loginEssentialsResult.user?.id
                    } else {
                        throw Throwable(it.loginEssentialsResult.message ?: "Invalid state")
                    }
                }
    }
}
