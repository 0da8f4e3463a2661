/*
 * Asks the remote service about concurrent playback for a user on a media item or live event, and
 * emits only the block flag from the result.
 */
package com.fennobex.encriptaWorkers.concurrency

import com.fennobex.ottvs.call.getConcurrent.GetConcurrentCall
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import io.reactivex.rxjava3.core.Observable

class ConcurrencyWorker(
    private val service: IService = RemoteService()
) {
    fun checkConcurrency(userId: Int, mediaId: Int?, liveEventId: Int?): Observable<Boolean> {
        val serviceCall = GetConcurrentCall(userId = userId, mediaId = mediaId, liveId = liveEventId)
        return service.execute(serviceCall).map { it.getConcurrentResult.block }
    }
}
