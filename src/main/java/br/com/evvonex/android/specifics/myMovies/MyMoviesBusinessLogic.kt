/*
 * Entry point the fragment uses to ask for data.
 */
package br.com.evvonex.android.specifics.myMovies

interface MyMoviesBusinessLogic {
    fun fetchSomething(request: MyMoviesModels.LoadSomething.Request)
}
