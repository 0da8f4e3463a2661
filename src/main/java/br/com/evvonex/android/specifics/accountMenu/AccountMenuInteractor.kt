package br.com.evvonex.android.specifics.accountMenu

class AccountMenuInteractor : AccountMenuBusinessLogic {

    /**
     * Set by AccountMenuFragment.setup() and cleared in its tearDown().
     */
    var presenter: AccountMenuPresentationLogic? = null

    // MARK: - Business logic

    override fun fetchSomething(request: AccountMenuModels.LoadSomething.Request) {

        // NOTE: Create some Worker to do the work

        AccountMenuWorker().doSomething(null)
    }
}
