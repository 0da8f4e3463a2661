/*
 * Backs the edit-registration screen by holding the selected tab index and the latest user as
 * LiveData. saveUser and fetchUser both first read and decrypt the stored login credentials, then
 * pass them to a new EditRegistrationWorker. Each successful result is posted to user, and each
 * failure is shown as a toast. Every subscription goes into one CompositeDisposable that onCleared
 * disposes. When credentials are missing or fail to decrypt, both calls return without doing
 * anything and without telling the user.
 */
package br.com.evvonex.android.specifics.registration

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.models.User
import com.fennobex.ottvs.models.UserFields
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.internal.HexConverter

class EditRegistrationViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Starts at tab 0. Only updateTab changes it, because the read-only currentTabIndex is what
     * gets exposed.
     */
    private val _currentTabIndex = MutableLiveData(0)
    val currentTabIndex
        get() = _currentTabIndex as LiveData<Int>

    /**
     * Both fetchUser and saveUser write here. It stays unchanged when credentials are missing or
     * the call fails.
     */
    val user = MutableLiveData<User?>()

    /**
     * Cancelling these subscriptions in onCleared stops callbacks from posting into a ViewModel
     * that has already been cleared.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        this.compositeDisposable.dispose()
    }

    @OptIn(ExperimentalSerializationApi::class)
    private fun fetchCredentials(): Pair<String, String>? {
        val context = this.getApplication<Application>()

        val sharedPreferences = context.getSharedPreferences("credentials.storage", Context.MODE_PRIVATE)

        val emailEncrypted = sharedPreferences?.getString("username", null)
        val passwordEncrypted = sharedPreferences?.getString("password", null)

        return if (emailEncrypted == null || passwordEncrypted == null) {
            null
        } else {
            val crypto = EncriptaCrypto()

            // The stored values are hex text, so they are parsed into bytes before decryption.
            val emailDecrypted = crypto.decrypt(HexConverter.parseHexBinary(emailEncrypted))
            val passwordDecrypted = crypto.decrypt(HexConverter.parseHexBinary(passwordEncrypted))

            if (emailDecrypted == null || passwordDecrypted == null) {
                null
            } else {
                Pair(emailDecrypted, passwordDecrypted)
            }
        }
    }

    fun updateTab(tabIndex: Int) {
        // postValue can be called from any thread, and the new index is applied on the main thread
        // later.
        this._currentTabIndex.postValue(tabIndex)
    }

    fun saveUser(userFields: UserFields) {
        // With no usable credentials the save is dropped silently, and no toast is shown.
        val credentials = this.fetchCredentials() ?: return
        val worker = EditRegistrationWorker()

        this.compositeDisposable.add(
            worker
                .saveUser(userFields, credentials.first, credentials.second)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { loginResultUser ->
                        this.user.postValue(loginResultUser)
                    },
                    {
                        // The server's refusal or the network error is shown as it comes.
                        Toast.makeText(this.getApplication<Application>(), it.localizedMessage, Toast.LENGTH_LONG).show()
                    })
        )
    }

    fun fetchUser() {
        val credentials = this.fetchCredentials() ?: return
        val worker = EditRegistrationWorker()

        this.compositeDisposable.add(
            worker
                .fetchUser(credentials.first, credentials.second)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { loginResultUser ->
                        this.user.postValue(loginResultUser)
                    },
                    {
                        // The server's refusal or the network error is shown as it comes.
                        Toast.makeText(this.getApplication<Application>(), it.localizedMessage, Toast.LENGTH_LONG).show()
                    })
        )
    }
}
