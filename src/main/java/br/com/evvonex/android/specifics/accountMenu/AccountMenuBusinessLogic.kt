/*
 * Declares the request entry point implemented by AccountMenuInteractor.
 */
package br.com.evvonex.android.specifics.accountMenu

interface AccountMenuBusinessLogic {

    fun fetchSomething(request: AccountMenuModels.LoadSomething.Request)
}
