/*
 * Fetches the channels of one location: a FindChannelCall goes through the given IService,
 * RemoteService by default, and each emitted response is mapped to its findChannelResult channel
 * list.
 */
package com.fennobex.encriptaWorkers.channel

import com.fennobex.ottvs.call.findChannel.FindChannelCall
import com.fennobex.ottvs.models.Channel
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService

import io.reactivex.rxjava3.core.Observable

class ChannelWorker (private val service: IService = RemoteService()){
    fun fetchChannels(channelLocationId: Int): Observable<List<Channel>> {
         return service.execute(FindChannelCall(channelLocationId)).map {
             it.findChannelResult?.channels
         }
    }
}
