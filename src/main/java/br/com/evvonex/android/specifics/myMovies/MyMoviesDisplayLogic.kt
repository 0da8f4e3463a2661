/*
 * Callback the presenter uses to hand view models back.
 */
package br.com.evvonex.android.specifics.myMovies

interface MyMoviesDisplayLogic {
    fun showSomething(viewModel: MyMoviesModels.LoadSomething.ViewModel)
}
