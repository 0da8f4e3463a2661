/*
 * Empty request, response and view-model classes for one load step of the account menu; none of
 * them carries data.
 */
package br.com.evvonex.android.specifics.accountMenu

class AccountMenuModels {
    class LoadSomething {
        class Request
        class Response
        class ViewModel
    }
}
