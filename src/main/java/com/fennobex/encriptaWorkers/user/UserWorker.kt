/*
 * Asks the service whether the current user has pending info, sending the user id encrypted and
 * hex-encoded as the call's argument, and emits only the inner result.
 */
package com.fennobex.encriptaWorkers.user

import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.checkUserPendingInfo.CheckUserPendingInfoCall
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import io.reactivex.rxjava3.core.Observable

class UserWorker(private val service: IService = RemoteService()) {

    fun checkUserPendingInfo(): Observable<CheckUserPendingInfoCall.CheckUserPendingInfoResult>? {
        // No current user id yields null rather than an Observable.
        val curId = OTTVS.currentUserId ?: return null

        val crypto = EncriptaCrypto()
        val encrypted = crypto.encrypt(curId.toString())
        // A null encryption result throws here, synchronously, before any Observable exists.
        val curAuth = encrypted?.let { crypto.byteArrayToHex(byteArray = it)!! } ?:run {
            throw Throwable(message = "Encryption failed")
        }

        val call = CheckUserPendingInfoCall(curAuth)
        return service.execute<CheckUserPendingInfoCall.CheckUserPendingInfoResponse>(
            call
        ).map { it.checkUserPendingInfoResult }
    }
}
