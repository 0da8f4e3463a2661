package testing

import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Runs an asynchronous call and waits for the value it hands to its callback. */
fun <T> await(start: (done: (T) -> Unit) -> Unit): T {
    val latch = CountDownLatch(1)
    var value: T? = null
    start {
        value = it
        latch.countDown()
    }
    check(latch.await(20, TimeUnit.SECONDS)) { "no answer" }
    @Suppress("UNCHECKED_CAST")
    return value as T
}

/** The error an observable ends with. */
fun Observable<*>.blockingSubscribeError(): Throwable? =
    await { done -> subscribe({}, { done(it) }, { done(null) }) }

/**
 * What the system does before Application.onCreate on a device: creates the providers the
 * manifest declares: Firebase's, so that recording an error works, and Picasso's, which hands
 * Picasso its context.
 */
fun startManifestProviders() {
    org.robolectric.Robolectric.setupContentProvider(
        com.google.firebase.provider.FirebaseInitProvider::class.java,
        "br.com.evvonex.android.firebaseinitprovider"
    )
    org.robolectric.Robolectric.setupContentProvider(
        com.squareup.picasso.PicassoProvider::class.java,
        "br.com.evvonex.android.com.squareup.picasso"
    )
}
