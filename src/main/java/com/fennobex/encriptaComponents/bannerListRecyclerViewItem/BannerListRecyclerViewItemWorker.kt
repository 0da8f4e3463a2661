/*
 * Wraps two requests for the banner view model: the banner list for a location, fetched through an
 * IService, and the width-to-height ratio of an image downloaded with Fuel. Both return
 * Observables, and the view model chains the second after the first.
 */
package com.fennobex.encriptaComponents.bannerListRecyclerViewItem

import android.graphics.BitmapFactory
import com.fennobex.ottvs.call.listBanner.ListBannerCall
import com.fennobex.ottvs.models.Banner
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import com.github.kittinunf.fuel.Fuel
import io.reactivex.rxjava3.core.Observable

class BannerListRecyclerViewItemWorker(private val service: IService = RemoteService()) {

    //region Requests

    fun fetchBannersOfBannerLocationId(bannerLocationId: Int): Observable<List<Banner>> {
        val call = ListBannerCall(bannerLocationId)

        // Unwraps the response down to its banner list; service errors pass through to the
        // subscriber unchanged.
        return service.execute(call).map { response ->
            response.listBannerResult.banners
        }
    }

    fun fetchBannerAspectRatio(imageURL: String?): Observable<Double> {
        return Observable.create { emitter ->
            if (imageURL == null) {
                // With no image, the result is 0.0 rather than an error, so the chain still
                // delivers the banners.
                emitter.onNext(0.0)
                emitter.onComplete()
            } else {
                Fuel.get(imageURL).response { _, response, _ ->
                    try {
                        // Downsampled decode is enough to read the proportions
                        val options = BitmapFactory.Options()
                        // A sample size of 16 decodes a 1920x1080 image at about 120x67, small in
                        // memory. Both sides shrink by the same factor, so the ratio stays near
                        // the original one: about 1.79 against 1.78.
                        options.inSampleSize = 16
                        val bytes = response.body().toByteArray()
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                        // A body that cannot be decoded gives a null bitmap, and reading its width
                        // throws; the catch then reports it through onError.
                        emitter.onNext(bitmap.width.toDouble() / bitmap.height)
                    } catch (error: Throwable) {
                        emitter.onError(error)
                    }

                    emitter.onComplete()
                }
            }
        }
    }

    //endregion

}
