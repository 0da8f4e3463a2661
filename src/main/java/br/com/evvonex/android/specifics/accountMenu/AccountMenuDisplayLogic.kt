/*
 * Declares the display callback that AccountMenuFragment implements for results.
 */
package br.com.evvonex.android.specifics.accountMenu

interface AccountMenuDisplayLogic {

    fun showSomething(viewModel: AccountMenuModels.LoadSomething.ViewModel)
}
