/*
 * Wraps two remote calls made through an injectable IService, which defaults to RemoteService.
 * fetchCreditCardOnFile sends the signed-in user's id, encrypted and hex-encoded, and emits the
 * saved card's mask. performPurchase submits the card details for a media item and emits the
 * resulting order id. Both turn an unusable response into a thrown Throwable inside map, so it
 * reaches subscribers as an Observable error.
 */
package com.fennobex.purchaseItem

import com.fennobex.creditCard.CreditCardModels
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.isCardSaved.IsCardSavedCall
import com.fennobex.ottvs.call.purchaseItem.PurchaseItemCall
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import io.reactivex.rxjava3.core.Observable

class PurchaseItemWorker(private val service: IService = RemoteService()) {

    fun fetchCreditCardOnFile(): Observable<String> {
        // This check and the encryption failure below throw at call time, before any Observable is
        // returned.
        if (OTTVS.currentUserId == null) throw Throwable("Must be signed in")
        val userId = OTTVS.currentUserId!!
        val crypto = EncriptaCrypto()
        val encrypted = crypto.encrypt(userId.toString())
                ?: throw Throwable("Encryption failed")
        val encryptedUserId = crypto.byteArrayToHex(encrypted)!!
        return service
            .execute(IsCardSavedCall(encryptedUserId))
            .map {
                // A response with no mask becomes an error that carries the server's message when
                // there is one.
                it.isCardSavedResult?.cardNumberMasked ?:
                throw Throwable(it.isCardSavedResult?.message ?: "Invalid state")
            }
    }

    fun performPurchase(userId: Int,
                        mediaId: Int,
                        transactionType: Int,
                        giftCode: String? = null,
                        creditCard: CreditCardModels.CreditCardModel): Observable<Int> {
        return service
                .execute(
                        PurchaseItemCall(
                                userId = userId,
                                mediaId = mediaId,
                                transactionType = transactionType,
                                securityCode = creditCard.securityCode.toString(),
                                cardNumber = creditCard.number?.replace(" ",""),
                                cardHolder = creditCard.holderName,
                                cardExpirationMonth = creditCard.expirationMonth,
                                cardExpirationYear = creditCard.expirationYear,
                                giftCode = giftCode))
                .map {
                    val orderId = it.purchaseItemResult.orderId
                    // Only a result code of 0 together with a non-null orderId counts as success.
                    if (it.purchaseItemResult.result != 0 || orderId == null)
                        throw Throwable(it.purchaseItemResult.message ?: "Invalid state")
                    else
                        return@map orderId
                }
    }
}
