/*
 * Reads sections only from the shared SectionDataStore, offering callback and Observable versions
 * of a single lookup and a multiple lookup. A single lookup reports an error when the id is
 * absent. The multiple lookup always succeeds with a list, which is empty when nothing matches,
 * because sectionsWithIds never returns null.
 */
package com.fennobex.encriptaWorkers.section

import com.fennobex.ottvs.models.Section
import io.reactivex.rxjava3.core.Observable

class SectionLocalWorker {
    @Deprecated(message = "Use reactive version instead")
    fun fetch(sectionId: Int, completionHandler: ((Section?, Throwable?) -> Unit)?) {
        val section = SectionDataStore.default().sectionWithId(sectionId)

        // The handler receives either the section with a null error, or a null section with an
        // error.
        completionHandler?.invoke(section, if (section !== null) null else Throwable("No data returned from data store"))
    }

    fun fetch(sectionId: Int): Observable<Section> {
        return Observable.create { emitter ->
            val section = SectionDataStore.default().sectionWithId(sectionId)

            if (section != null) {
                emitter.onNext(section)
            } else {
                emitter.onError(Throwable("No data returned from data store"))
            }

            // After onError this call is ignored by RxJava, since the stream has already
            // terminated.
            emitter.onComplete()
        }
    }

    @Deprecated(message = "Use reactive version instead")
    fun fetchSections(sectionIds: List<Int>, completionHandler: ((List<Section>?, Throwable?) -> Unit)?) {
        val sections = SectionDataStore.default().sectionsWithIds(sectionIds)

        // An empty list still counts as success, so the error argument here is always null.
        completionHandler?.invoke(sections, if (sections != null) null else Throwable("No data returned from data store"))
    }

    fun fetchSections(sectionIds: List<Int>): Observable<List<Section>> {
        // The lookup runs at subscription, so the contents of the store at that moment decide the
        // result.
        return Observable.create { emitter ->
            val sections = SectionDataStore.default().sectionsWithIds(sectionIds)

            if (sections != null) {
                emitter.onNext(sections)
            } else {
                emitter.onError(Throwable("No data returned from data store"))
            }

            emitter.onComplete()
        }
    }
}
