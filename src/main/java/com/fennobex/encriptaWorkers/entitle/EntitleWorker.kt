/*
 * Sends an entitlement call for a user and media item to the service and repackages the response
 * into a Triple.
 */
package com.fennobex.encriptaWorkers.entitle

import com.fennobex.ottvs.call.entitle.EntitleCall
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import io.reactivex.rxjava3.core.Observable

class EntitleWorker(
    private val service: IService = RemoteService()
) {
    fun entitle(userId: Int, mediaId: Int): Observable<Triple<Int, Int?, Int?>> {
        val serviceCall = EntitleCall(userId = userId, mediaId = mediaId)
        return service.execute(serviceCall).map {
            // The Triple holds result, orderItemId and transactionType in that order; the last two
            // may be null.
            val result = it.entitleResult.result
            val orderItemId = it.entitleResult.orderItemId
            val transactionType = it.entitleResult.transactionType
            Triple(result, orderItemId, transactionType)
        }
    }
}
