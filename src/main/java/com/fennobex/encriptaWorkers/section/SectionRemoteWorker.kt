/*
 * Fetches sections for a section location from the service and passes them on. Before doing so it
 * writes them into the shared SectionDataStore, which is where SectionLocalWorker later finds
 * them. The callback form subscribes to the Observable form and relays either the result or the
 * error.
 */
package com.fennobex.encriptaWorkers.section

import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.listSection.ListSectionCall
import com.fennobex.ottvs.models.Section
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import io.reactivex.rxjava3.core.Observable

class SectionRemoteWorker(private val service: IService = RemoteService()) {
    @Deprecated(message = "Use reactive version instead")
    fun fetch(sectionLocationId: Int?, completionHandler: ((List<Section>?, Throwable?) -> Unit)?) {
        fetch(sectionLocationId)
            .subscribe(
                {
                    completionHandler?.invoke(it, null)
                },
                {
                    // The failure is rewrapped as an Error that carries only the original message.
                    completionHandler?.invoke(null, Error(it.localizedMessage))
                }
            )
    }

    fun fetch(sectionLocationId: Int?): Observable<List<Section>> {
        // isKids is read from the current profile when this method is called, and it is null when
        // no profile is set.
        val call = ListSectionCall(
            sectionLocationId = sectionLocationId,
            isKids = OTTVS.currentProfile?.isKids
        )

        return service.execute(call).map {
            // Storing happens inside map, so it takes place only when the Observable is subscribed
            // and a result arrives.
            SectionDataStore.default().store(it.listSectionResult.sections)
            it.listSectionResult.sections
        }
    }
}
