/*
 * Loads gift code details for a user and exposes them, or a failure, to the UI through LiveData.
 * The worker's observable is mapped to a display model, moved to the main thread and subscribed,
 * and the subscription is held in a CompositeDisposable that is disposed when the ViewModel is
 * cleared.
 */
package com.fennobex.giftCode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fennobex.ottvs.models.FuncodeDetails

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

class GiftCodeFragmentViewModel : ViewModel() {

    private var _giftCodeDetailViewModel = MutableLiveData<GiftCodeModels.GiftCodeDetailViewModel>()
    val giftCodeDetailViewModel: LiveData<GiftCodeModels.GiftCodeDetailViewModel>
        get() = _giftCodeDetailViewModel
    private var _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable>
        get() = _error

    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    fun fetchGiftCode(userId: Int, giftCode: String) {
        val worker = GiftCodeWorker()

        compositeDisposable.add(
            worker.fetchGiftCodeDetails(userId, giftCode)
                .map { viewModelFrom(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { _giftCodeDetailViewModel.postValue(it) },
                    {
                        // This runs on the main thread because of observeOn, so setValue is
                        // allowed; observers get the throwable at once, and the null posted
                        // afterwards clears the value so a later observer does not see a stale
                        // error.
                        _error.value = it
                        _error.postValue(null)
                    }
                )
        )
    }

    /**
     * If either field is null, the !! operators throw inside map, and that exception reaches the
     * error branch.
     */
    private fun viewModelFrom(funcodeDetails: FuncodeDetails) = GiftCodeModels.GiftCodeDetailViewModel(
        funcodeDetails.displayName!!,
        funcodeDetails.funcode!!
    )
}
