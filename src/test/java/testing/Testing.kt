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
 * manifest declares, here Firebase's, so that recording an error works.
 */
fun startManifestProviders() {
    org.robolectric.Robolectric.setupContentProvider(
        com.google.firebase.provider.FirebaseInitProvider::class.java,
        "br.com.evvonex.android.firebaseinitprovider"
    )
}

/** Runs the main looper's tasks until [done] holds (20 s at most), for work that answers on the main thread. */
fun idleMainLooperUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (true) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "no answer" }
        Thread.sleep(10)
    }
}
