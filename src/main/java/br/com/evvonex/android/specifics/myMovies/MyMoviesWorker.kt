/*
 * Calls the optional completion handler synchronously with a fixed feed string and a null error.
 */
package br.com.evvonex.android.specifics.myMovies

class MyMoviesWorker {
    fun doSomething(completionHandler: ((String?, Error?) -> Unit)?) {
        val feed: String? = "Something"
        val error: Error? = null
        completionHandler?.invoke(feed, error)
    }
}
