/*
 * Builds an empty view model, ignoring the response content, and forwards it to the attached
 * fragment, if any.
 */
package br.com.evvonex.android.specifics.accountMenu

class AccountMenuPresenter: AccountMenuPresentationLogic {
    var fragment: AccountMenuDisplayLogic? = null

    override fun presentSomething(response: AccountMenuModels.LoadSomething.Response) {
        val viewModel = AccountMenuModels.LoadSomething.ViewModel()
        this.fragment?.showSomething(viewModel)
    }
}
