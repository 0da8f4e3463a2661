/*
 * Supplies the Cast framework's options with the receiver application id set in the builder, and
 * registers no extra session providers because it returns an empty list.
 */
package br.com.evvonex.android

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        return CastOptions.Builder().setReceiverApplicationId("CAST_RECEIVER_APP_ID").build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return ArrayList()
    }
}
