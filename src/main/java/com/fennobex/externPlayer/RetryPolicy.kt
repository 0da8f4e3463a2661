/*
 * Retries HTTP data-source load failures every 5000 ms with no retry cap; any other load exception
 * gets C.TIME_UNSET, which ExoPlayer treats as fatal.
 */
package com.fennobex.externPlayer

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

internal class RetryPolicy : DefaultLoadErrorHandlingPolicy() {

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        // Subclasses of HttpDataSourceException also match, since the check uses is.
        val retry = loadErrorInfo.exception is HttpDataSource.HttpDataSourceException
        return if (retry) 5000 else C.TIME_UNSET
    }

    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
        return Integer.MAX_VALUE
    }
}
