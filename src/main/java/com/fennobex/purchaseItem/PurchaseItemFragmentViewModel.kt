/*
 * Holds what the purchase screen needs and runs its requests. The screen sets the plain var
 * fields, then calls fetchMedia, fetchCreditCardOnFile and performPurchase. Each request is an
 * RxJava chain kept in one CompositeDisposable and observed on the main thread, and its outcome is
 * posted into a private MutableLiveData that is exposed read-only. The media and purchase requests
 * share one error LiveData, while the card request reports failure as a null card instead.
 */
package com.fennobex.purchaseItem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fennobex.creditCard.CreditCardModels
import com.fennobex.encriptaWorkers.media.MediaRemoteWorker
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.models.Media
import com.fennobex.ottvs.models.query.ImageTypes
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Holds what the purchase screen has gathered (media, transaction type, card, gift code) and runs
 * its three requests: the media, the card on file and the purchase.
 */
class PurchaseItemFragmentViewModel : ViewModel() {

    /**
     * Read only by fetchMedia, which skips the request while this is null.
     */
    var mediaId: Int? = null
    var transactionType: PurchaseItemFragment.TransactionType? = null
    var giftCode: String? = null
    var creditCardModel: CreditCardModels.CreditCardModel? = null
    var creditCardMaskViewModel: PurchaseItemModels.CreditCardMaskViewModel? = null

    private val compositeDisposable = CompositeDisposable()

    private val _mediaItem = MutableLiveData<PurchaseItemModels.PurchaseItemViewModel>()
    val mediaItem: LiveData<PurchaseItemModels.PurchaseItemViewModel>
        get() = _mediaItem

    /**
     * Nullable so that posting null can mean there is no saved card.
     */
    private val _creditCardItem = MutableLiveData<PurchaseItemModels.CreditCardMaskViewModel?>()
    val creditCardItem: LiveData<PurchaseItemModels.CreditCardMaskViewModel?>
        get() = _creditCardItem

    /**
     * Receives the id that a completed purchase emits.
     */
    private val _orderId = MutableLiveData<Int>()
    val orderId: LiveData<Int>
        get() = _orderId

    private val _error = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?>
        get() = _error

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels the running chains, so their handlers never post into a cleared
        // ViewModel.
        compositeDisposable.dispose()
    }

    /**
     * Does nothing until mediaId is set.
     */
    fun fetchMedia() {
        // Copying the field into a local val keeps the smart cast valid even if the field changes
        // later.
        val mediaId = mediaId ?: return
        // map runs on whatever thread the worker emits on, before the switch to the main thread,
        // so viewModelFrom never runs on the main thread by itself.
        compositeDisposable.add(
            MediaRemoteWorker().fetchCacheableMediaDetail(mediaId, null, false, OTTVS.currentUserId)
                .map { viewModelFrom(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // postValue queues the value for the main thread, so observers see it on a
                    // later pass of the loop.
                    _mediaItem.postValue(it)
                }, {
                    // Set for the current observers, then cleared so a later one does not get it.
                    _error.value = it
                    _error.postValue(null)
                })
        )
    }

    /**
     * Posts the masked number of the saved card, or null when there is none or it cannot be
     * asked for (no user signed in).
     */
    fun fetchCreditCardOnFile() {
        // Observable.defer builds the worker's observable only at subscription time. An exception
        // thrown while building it therefore reaches the error handler below instead of escaping
        // this method.
        compositeDisposable.add(
            Observable.defer { PurchaseItemWorker().fetchCreditCardOnFile() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each emitted masked number is wrapped in a CreditCardMaskViewModel, and a
                    // later emission replaces the earlier one.
                    _creditCardItem.postValue(PurchaseItemModels.CreditCardMaskViewModel(it))
                }, {
                    // Any error ends here as a null card and never reaches error, so the screen
                    // sees it the same way as having no card.
                    _creditCardItem.postValue(null)
                })
        )
    }

    /**
     * onFile tells that the saved card pays: the model then holds only its security code, which is
     * what makes the call use the saved card.
     */
    fun performPurchase(
        userId: Int,
        mediaId: Int,
        transactionType: Int,
        onFile: Boolean,
        giftCode: String? = null,
        model: CreditCardModels.CreditCardModel
    ) {
        // Every call subscribes a new chain, so each completed purchase posts its own order id.
        compositeDisposable.add(
            PurchaseItemWorker().performPurchase(userId, mediaId, transactionType, giftCode, model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _orderId.postValue(it)
                }, {
                    // Uses the same set-then-clear pattern as fetchMedia and shares its error
                    // LiveData.
                    _error.value = it
                    _error.postValue(null)
                })
        )
    }

    /**
     * Uses the first image whose typeId equals ImageTypes.LARGE's raw value; if there is none, or
     * no images at all, imageURL is null. A missing fullTitle becomes an empty title, and both
     * prices stay null when the media has no price.
     */
    private fun viewModelFrom(media: Media) = PurchaseItemModels.PurchaseItemViewModel(
        title = media.fullTitle ?: "",
        imageURL = media.images?.firstOrNull { it.typeId == ImageTypes.LARGE.rawValue }?.url,
        rentalPrice = media.price?.rentPrice,
        purchasePrice = media.price?.purchasePrice
    )
}
