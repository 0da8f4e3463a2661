/*
 * Serves pages of section media only from the shared MediaSectionDataStore cache and never from
 * the network. The callback form and the Observable form look up the same key. A hit yields the
 * cached list and Int, and a miss yields an error with the message "Não encontrado".
 */
package com.fennobex.encriptaWorkers.media

import android.util.Log
import com.fennobex.ottvs.models.Media
import io.reactivex.rxjava3.core.Observable
import kotlin.Pair

class MediaSectionLocalWorker {
    @Deprecated(message = "Use reactive version instead")
    fun fetchMediasOfSection(
        sectionId: Int,
        pageNumber: Int = 0,
        perPage: Int = 50,
        completionHandler: ((List<Media>?, Int?, Throwable?) -> Unit)?
    ) {
        // With the defaults this looks up page 0 at 50 per page. The key must equal the one used
        // when storing, or the result is a miss.
        MediaSectionDataStore.default.response(sectionId, pageNumber, perPage)?.let { pair ->
            completionHandler?.invoke(pair.first, pair.second, null)
            return
        }

        completionHandler?.invoke(null, null, Throwable("Não encontrado"))
    }

    fun fetchMediasOfSection(
        sectionId: Int,
        pageNumber: Int = 0,
        perPage: Int = 50
    ): Observable<Pair<List<Media>, Int?>> {
        // The lookup runs when the Observable is subscribed, not when this method is called, so
        // each subscription sees the cache as it is at that moment.
        return Observable.create { emitter ->
            MediaSectionDataStore.default.response(sectionId, pageNumber, perPage)?.let { pair ->
                Log.i(
                    "com.fennobex.log",
                    "\n\n\nUSING CACHED VERSION OF KEY: $sectionId;$pageNumber;$perPage\n\n\n"
                )
                emitter.onNext(pair)
            } ?: run {
                emitter.onError(Throwable("Não encontrado"))
            }

            // After onError this call has no effect, because RxJava ignores emitter events once
            // the stream has terminated.
            emitter.onComplete()
        }
    }
}
