/*
 * Signs a user in either with a username and password or with a token from a social provider, and
 * reports the outcome to the UI through three LiveData streams. performSignIn goes through OTTVS
 * and, on success, saves the encrypted credentials in private shared preferences before it
 * publishes OTTVS.loginResult. performSocialLogin runs a call on the injected IService and turns
 * the response into decrypted credentials. Both paths report failures through error, which is set
 * and then cleared back to null.
 */
package br.com.evvonex.android.specifics.signIn

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.login.LoginCall
import com.fennobex.ottvs.call.socialLogin.SocialLoginCall
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlinx.serialization.internal.HexConverter

class SignInViewModel(private val service: IService = RemoteService()) : ViewModel() {
    private val _loginResult = MutableLiveData<LoginCall.LoginResult>()
    val loginResult: LiveData<LoginCall.LoginResult>
        get() = _loginResult

    private val _socialLoginCredentials = MutableLiveData<SignInModels.SocialLoginCredentials>()
    val socialLoginCredentials: LiveData<SignInModels.SocialLoginCredentials>
        get() = _socialLoginCredentials

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable>
        get() = _error

    fun performSignIn(username: String, password: String, context: Context) {
        OTTVS.signIn(username, password) { _, _, error ->
            if (error == null) {
                val crypto = EncriptaCrypto()
                // Each value is encrypted and then hex-encoded so it can be stored as a string;
                // the !! throws if either step returns null.
                val cryptedUsername = crypto.byteArrayToHex(crypto.encrypt(username))!!
                val cryptedPassword = crypto.byteArrayToHex(crypto.encrypt(password))!!

                context.getSharedPreferences(
                    "credentials.storage",
                    Context.MODE_PRIVATE
                )?.edit()?.apply {
                    putString("username", cryptedUsername)
                    putString("password", cryptedPassword)
                    // commit writes synchronously, so the credentials are on disk before
                    // loginResult is posted.
                    commit()
                }

                _loginResult.postValue(OTTVS.loginResult)
            } else {
                // setValue must run on the main thread, so the error is sent through a main-looper
                // Handler.
                Handler(Looper.getMainLooper()).post {
                    _error.value = error
                    // Active observers get the error at once; the null is delivered on a later
                    // main-loop pass, which returns the stream to null after each failure.
                    _error.postValue(null)
                }
            }
        }
    }

    /**
     * The service parameter shadows the field, so the field is reached as this.service.
     */
    fun performSocialLogin(service: String, token: String) {
        val call = SocialLoginCall(service, token)
        this.service
            .execute(call)
            .map { response ->
                val encryptedUsername = response.socialLoginResult.userName
                val encryptedPassword = response.socialLoginResult.password
                // If either field is missing, the throw inside map goes to the subscribe error
                // callback, carrying the response message or "Invalid state".
                if (
                    encryptedUsername != null &&
                    encryptedPassword != null
                ) {
                    val crypto =
                        EncriptaCrypto()

                    // The values arrive as hex text and are turned into bytes before decryption;
                    // !! throws on a null result.
                    val username =
                        crypto.decrypt(
                            HexConverter.parseHexBinary(encryptedUsername)
                        )!!

                    val password =
                        crypto.decrypt(
                            HexConverter.parseHexBinary(encryptedPassword)
                        )!!

                    SignInModels.SocialLoginCredentials(username, password)
                } else {
                    throw Throwable(response?.socialLoginResult?.message ?: "Invalid state")
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ credentials ->
                _socialLoginCredentials.postValue(credentials)
            }, {
                // observeOn puts this on the main thread, so value can be set directly.
                _error.value = it
                _error.postValue(null)
            })
    }
}
