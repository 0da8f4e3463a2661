/*
 * Wraps the remote calls for the registration screen. fetchUser logs in, stores the login result
 * in OTTVS and emits the user. saveUser updates the current user's fields and, when that succeeds,
 * chains into fetchUser so the caller receives the refreshed user. The service defaults to
 * RemoteService but can be passed in.
 */
package br.com.evvonex.android.specifics.registration

import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.login.LoginCall
import com.fennobex.ottvs.call.updateUser.UpdateUserCall
import com.fennobex.ottvs.models.User
import com.fennobex.ottvs.models.UserFields
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import io.reactivex.rxjava3.core.Observable

class EditRegistrationWorker(private val service: IService = RemoteService()) {

    fun fetchUser(username: String, password: String): Observable<User> {
        val serviceCall = LoginCall(username, password)

        return this.service
            .execute(serviceCall)
            .map { response ->
                OTTVS.setLoginResult(response.loginResult)
                response.loginResult.user
            }
    }

    fun saveUser(userFields: UserFields, username: String, password: String): Observable<User> {
        // A current user id must already be set when saveUser runs. Otherwise the !! throws right
        // away, before any Observable exists.
        val userId = OTTVS.currentUserId!!
        val serviceCall = UpdateUserCall(userId, userFields)

        return this.service
            .execute(serviceCall)
            .flatMap { response ->
                if (response.updateUserResult?.result == 0) {
                    this.fetchUser(username, password)
                } else {
                    throw Throwable(response.updateUserResult?.message ?: "Invalid state")
                }
            }
    }
}
