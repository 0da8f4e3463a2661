/*
 * Contract the account menu presenter implements to turn a response into display calls.
 */
package br.com.evvonex.android.specifics.accountMenu

interface AccountMenuPresentationLogic {
    fun presentSomething(response: AccountMenuModels.LoadSomething.Response)
}
