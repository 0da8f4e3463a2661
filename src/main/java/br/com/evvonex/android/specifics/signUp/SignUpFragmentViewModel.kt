/*
 * Runs the sign-up network chain and exposes its outcome as LiveData for the fragment.
 * addThenUpdateUser creates the account, which the worker follows with a login that yields the
 * user id. It then updates the profile with the full fields, putting the result in success and
 * failures in error. Subscriptions are kept in compositeDisposable and disposed when the view
 * model is cleared.
 */
package br.com.evvonex.android.specifics.signUp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fennobex.ottvs.models.UserFields
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

class SignUpFragmentViewModel : ViewModel() {
    val compositeDisposable = CompositeDisposable()
    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean>
        get() = _success

    private val _error = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?>
        get() = _error

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    /**
     * username, password and firstName must be non-null. Otherwise !! throws in the caller before
     * any request is made.
     */
    fun addThenUpdateUser(userFields: UserFields) {
        val worker = SignUpWorker()
        compositeDisposable.add(
                worker.addSimpleUser(userFields.username!!, userFields.password!!, userFields.firstName!!)
                        .flatMap { worker.updateUser(it!!, userFields) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { _success.postValue(it) },
                                {
                                    // The observer gets the throwable at once. The null posted
                                    // afterwards clears it, so a re-attached observer does not
                                    // replay the old error.
                                    _error.value = it
                                    _error.postValue(null)
                                }
                        )
        )
    }
}
