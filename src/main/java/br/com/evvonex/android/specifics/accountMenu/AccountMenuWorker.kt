/*
 * Calls the completion handler synchronously with a fixed string and no error.
 */
package br.com.evvonex.android.specifics.accountMenu

class AccountMenuWorker {
    fun doSomething(completionHandler: ((String?, Error?) -> Unit)?) {
        completionHandler?.invoke("Something", null)
    }
}
