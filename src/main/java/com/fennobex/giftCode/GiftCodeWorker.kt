/*
 * Fetches gift code details through GetFuncodeDetailsCall, either with a callback on the call
 * itself or as an Observable from an IService, which defaults to RemoteService. On failure, both
 * paths raise an error carrying the server message, or the fallback text "Invalid state" when
 * there is none.
 */
package com.fennobex.giftCode

import com.fennobex.ottvs.call.getFunCodeDetails.GetFuncodeDetailsCall
import com.fennobex.ottvs.models.FuncodeDetails
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService

import io.reactivex.rxjava3.core.Observable

class GiftCodeWorker(private val service: IService = RemoteService()) {

    @Deprecated("Use reactive version instead")
    fun fetchGiftCodeDetails(userId: Int, giftCode: String, completionHandler: ((FuncodeDetails?, Error?) -> Unit)?) {
        val call = GetFuncodeDetailsCall(userId, giftCode)

        call.execute { result ->
            if (result.error == null && result.response?.getFuncodeDetailsResult?.result == 0) {
                completionHandler?.invoke(result.response!!.getFuncodeDetailsResult?.funcodeDetails, null)
            } else {
                completionHandler?.invoke(
                    null,
                    Error(
                        result.error?.localizedMessage
                            ?: result.response?.getFuncodeDetailsResult?.message
                            ?: "Invalid state"
                    )
                )
            }
        }
    }

    fun fetchGiftCodeDetails(userId: Int, giftCode: String): Observable<FuncodeDetails> {
        val call = GetFuncodeDetailsCall(userId, giftCode)

        return service.execute(call)
            .map {
                val funcodeDetails = it.getFuncodeDetailsResult?.funcodeDetails
                // Unlike the callback version, this does not check the result code: any response
                // with details succeeds, and the Throwable thrown here reaches subscribers through
                // onError.
                if (funcodeDetails == null) {
                    throw Throwable(it.getFuncodeDetailsResult?.message ?: "Invalid state")
                }
                return@map funcodeDetails
            }
    }
}
