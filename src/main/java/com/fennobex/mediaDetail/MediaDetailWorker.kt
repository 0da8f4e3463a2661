/*
 * Fetches media details, paged child media and entitlements. The first two calls create a new
 * MediaRemoteWorker each time and pass the completion handler through unchanged. fetchEntitle runs
 * an EntitleCall for the logged-in user and delivers its outcome on the main thread.
 */
package com.fennobex.mediaDetail

import android.os.Handler
import android.os.Looper
import com.fennobex.encriptaWorkers.media.MediaRemoteWorker
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.entitle.EntitleCall
import com.fennobex.ottvs.models.Media

class MediaDetailWorker {

    fun fetchMediaDetail(
            mediaId: Int?,
            uniqueName: String?,
            includeDisabled: Boolean,
            userId: Int?,
            profileId: String?,
            deviceId: String?,
            completionHandler: ((Media?, Throwable?) -> Unit)?
    ) {
        MediaRemoteWorker().fetchMediaDetail(
                mediaId,
                uniqueName,
                includeDisabled,
                userId,
                profileId,
                deviceId,
                completionHandler
        )
    }

    /**
     * The page size is fixed at 50 per request. The handler receives the list, the total page
     * count and an error.
     */
    fun fetchMediaChildren(
            parentMediaId: Int,
            includeDisabled: Boolean,
            userId: Int?,
            profileId: String?,
            deviceId: String?,
            pageNumber: Int = 0,
            completionHandler: ((List<Media>?, Int?, Throwable?) -> Unit)?
    ) {
        MediaRemoteWorker().fetchChildMediasDetail(
                parentMediaId,
                includeDisabled,
                pageNumber,
                50,
                userId,
                profileId,
                deviceId,
                completionHandler
        )
    }

    fun fetchEntitle(mediaId: Int, userId: Int, completionHandler: ((Int?, Throwable?) -> Unit)?) {
        // The entitlement is requested for the logged-in user, not for the given userId
        val loggedUserId = OTTVS.loginResult?.user?.id
        // With no logged-in user no call is made, and completionHandler is never invoked.
        if (loggedUserId != null) {
            EntitleCall(
                    OTTVS.loginResult!!.user!!.id,
                    mediaId)
                    .execute { result ->
                        Handler(Looper.getMainLooper()).post {
                            // Success needs both a successful call and an entitleResult.result of
                            // 0. A missing response compares null with 0, which is false, so it
                            // counts as a failure.
                            if (!result.isSuccess || !(result.response?.entitleResult?.result == 0)) {
                                // The server's message is preferred, with the call error's
                                // localizedMessage as the fallback; either may be null.
                                val error = Error(result.response?.entitleResult?.message
                                        ?: result.error?.localizedMessage)
                                completionHandler?.invoke(result.response?.entitleResult?.result, error)
                            } else {
                                // Here the result is always 0, and result.error is passed along as
                                // it is.
                                completionHandler?.invoke(result.response!!.entitleResult!!.result, result.error)
                            }
                        }
                    }
        }
    }
}
