/*
 * Helpers for Robolectric tests that wait for the app's asynchronous answers and drive its
 * screens. Answers from background threads are awaited on a latch. Work that answers on the main
 * thread is awaited by idling the main looper in one shared poll loop, limited to 20 s of wall
 * time. LocalServerRule puts each test in front of the local server: before() sets up the manifest
 * providers, starts the server and publishes its address in system properties, and after() undoes
 * this. The dialog helpers tap the UI and then idle the looper so the handlers that the tap posts
 * can run.
 */
package testing

import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Runs an asynchronous call and waits for the value it hands to its callback. */
fun <T> await(start: (done: (T) -> Unit) -> Unit): T {
    // The calling thread blocks on the latch while the callback may run on any other thread; the
    // first callback releases it.
    val latch = CountDownLatch(1)
    var value: T? = null
    start {
        value = it
        latch.countDown()
    }
    // With no callback after 20 s this throws with "no answer". A callback that passes null, as
    // blockingSubscribeError does on completion, returns null normally.
    check(latch.await(20, TimeUnit.SECONDS)) { "no answer" }
    // value is only nullable because it starts unset; the cast hands back exactly what the
    // callback passed.
    @Suppress("UNCHECKED_CAST")
    return value as T
}

/** The error an observable ends with. */
fun Observable<*>.blockingSubscribeError(): Throwable? =
    await { done -> subscribe({}, { done(it) }, { done(null) }) }

/**
 * What a device has before the app runs: an ANDROID_ID, and the providers the manifest declares
 * (Firebase's, so that recording an error works, Picasso's, which hands Picasso its context, and
 * Facebook's, which initialises its SDK).
 */
fun startManifestProviders() {
    // This is written through the application's content resolver, so code that reads ANDROID_ID
    // from that resolver gets this fixed value.
    android.provider.Settings.Secure.putString(
        org.robolectric.RuntimeEnvironment.getApplication().contentResolver,
        android.provider.Settings.Secure.ANDROID_ID,
        "a1b2c3d4e5f60718"
    )
    // Robolectric creates each provider, attaches it under the given authority and runs its
    // onCreate.
    org.robolectric.Robolectric.setupContentProvider(
        com.google.firebase.provider.FirebaseInitProvider::class.java,
        "br.com.evvonex.android.firebaseinitprovider"
    )
    org.robolectric.Robolectric.setupContentProvider(
        com.squareup.picasso.PicassoProvider::class.java,
        "br.com.evvonex.android.com.squareup.picasso"
    )
    org.robolectric.Robolectric.setupContentProvider(
        com.facebook.internal.FacebookInitProvider::class.java,
        "br.com.evvonex.android.FacebookInitProvider"
    )
}

/**
 * Starts the local API server for each test and points the client, the Widevine licence requests, the
 * heartbeat, the postcode lookup, the version check and the connection diagnostics at it (the beats aged on the looper clock that paces them); the client's signed-in
 * state starts empty.
 */
class LocalServerRule : org.junit.rules.ExternalResource() {
    val server = localserver.LocalOTTVSServer()

    override fun before() {
        startManifestProviders()
        System.setProperty("ottvs.baseURL", server.start())
        System.setProperty("widevine.baseURL", System.getProperty("ottvs.baseURL") + "/widevine?user=%s&device=%s")
        System.setProperty("heartbeat.baseURL", System.getProperty("ottvs.baseURL") + "/heartbeat")
        System.setProperty("viacep.baseURL", System.getProperty("ottvs.baseURL"))
        System.setProperty("versions.baseURL", System.getProperty("ottvs.baseURL"))
        System.setProperty("diagnostics.baseURL", System.getProperty("ottvs.baseURL") + "/diagnostics")
        // The server stamps beats with SystemClock.uptimeMillis, which Robolectric drives from the
        // looper clock rather than the wall clock.
        server.beatClock = android.os.SystemClock::uptimeMillis
        // OTTVS is called on the type, so its sign-in state and route overrides would otherwise
        // carry over from one test to the next.
        com.fennobex.ottvs.OTTVS.setLoginResult(null)
        com.fennobex.ottvs.OTTVS.routeOverrides.clear()
    }

    override fun after() {
        server.stop()
        // Once cleared, these keys read as null, so later code is not pointed at a server that has
        // stopped.
        System.clearProperty("ottvs.baseURL")
        System.clearProperty("widevine.baseURL")
        System.clearProperty("heartbeat.baseURL")
        System.clearProperty("viacep.baseURL")
        System.clearProperty("versions.baseURL")
        System.clearProperty("diagnostics.baseURL")
        com.fennobex.ottvs.OTTVS.setLoginResult(null)
    }

    /** Signs in through the client, as the app does. */
    fun signIn(username: String, password: String) {
        // The sign-in callback gets three values and only the error is kept; await allows it 20 s.
        val error = await<Throwable?> { done -> com.fennobex.ottvs.OTTVS.signIn(username, password) { _, _, error -> done(error) } }
        check(error == null) { "sign-in failed: $error" }
    }
}

/** Waits for a callback that the app posts to the main thread, running the main looper meanwhile. */
fun <T> awaitOnMain(start: (done: (T) -> Unit) -> Unit): T {
    // The answer is posted to the main looper, which this thread itself runs, so blocking on a
    // latch here would stop the task that answers from ever running.
    val answers = mutableListOf<T>()
    start { answers += it }
    idleMainLooperUntil { answers.isNotEmpty() }
    // If several answers arrive, only the first is returned.
    return answers.first()
}

/** Runs the main looper's tasks until [done] holds (20 s at most), for work that answers on the main thread. */
fun idleMainLooperUntil(done: () -> Boolean) = check(tryIdleMainLooperUntil(done)) { "no answer" }

/** Runs the main looper's tasks for [millis] of real time, as a user pausing: what the screen asked meanwhile is answered. */
fun idleMainLooperFor(millis: Long) {
    // The end is measured in wall time. With the 10 ms sleep between rounds, a 500 ms pause gives
    // about 50 idle rounds.
    val end = System.currentTimeMillis() + millis
    idleMainLooperUntil { System.currentTimeMillis() >= end }
}

/** What the main looper has queued, one message a line with its callback's class. */
fun queuedOnMainLooper(): String = StringBuilder().also { out -> android.os.Looper.getMainLooper().dump({ out.appendLine(it) }, "") }.toString()

/**
 * Runs the main looper's tasks until [done] holds or 20 s have passed, and tells which; for a wait
 * whose caller's own assertion then says what was missing.
 */
fun tryIdleMainLooperUntil(done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 20_000
    while (true) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // done is checked after the idle, so even { true }, as press and pick use it, runs exactly
        // one round of tasks.
        if (done()) return true
        if (System.currentTimeMillis() >= deadline) return false
        // The sleep gives the server and the executor threads time to progress before the next
        // round.
        Thread.sleep(10)
    }
}

/** The texts on screen inside [view], in layout order (no-break spaces, as in prices, read as spaces). */
fun shownTexts(view: android.view.View?): List<String> = when {
    // isShown also looks at the ancestors, so a hidden parent hides the texts of its whole
    // subtree.
    view == null || !view.isShown -> emptyList()
    view is android.widget.TextView -> listOfNotNull(view.text?.toString()?.replace('\u00A0', ' ')?.takeIf { it.isNotBlank() })
    // The tree is walked depth-first in child index order.
    view is android.view.ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Runs [start] with Fuel's requests on one thread of the test's own and waits until the first
 * request it made has been answered, that answer handed on through the main looper.
 */
fun <T> firstFuelRequestAnswered(start: () -> T): T {
    val fuel = com.github.kittinunf.fuel.core.FuelManager.instance
    // With one thread and an unbounded queue, requests run one at a time in the order they were
    // made, so the first completed task is the first request.
    val requests = java.util.concurrent.ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, java.util.concurrent.LinkedBlockingQueue())
    // The previous executor is kept so the finally block can restore it, even when start throws.
    val executor = fuel.executorService
    fuel.executorService = requests
    try {
        val result = start()
        idleMainLooperUntil { requests.completedTaskCount > 0 }
        return result
    } finally {
        fuel.executorService = executor
        // shutdown takes no new tasks but still runs the ones already queued.
        requests.shutdown()
    }
}

/** The dialog shown last (the app's are AppCompat's). */
fun latestDialog() = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

/** Presses a dialog button; the dialog hands the press on through the main looper. */
fun androidx.appcompat.app.AlertDialog.press(which: Int) {
    // which is a DialogInterface button constant such as BUTTON_POSITIVE.
    getButton(which).performClick()
    idleMainLooperUntil { true }
}

/** The items a dialog's list offers. */
fun androidx.appcompat.app.AlertDialog.items(): List<String> = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }

/** Picks the item [item] of a dialog's list, as a tap would. */
fun androidx.appcompat.app.AlertDialog.pick(item: String) {
    val list: android.widget.ListView = listView
    // The item is matched by its text, and the first equal item is chosen.
    val index = items().indexOf(item)
    // The adapter builds a fresh view for the position, because performItemClick needs one to hand
    // to the list's item click listener.
    list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
    idleMainLooperUntil { true }
}
