/*
 * Contract for turning interactor responses into view models.
 */
package br.com.evvonex.android.specifics.myMovies

interface MyMoviesPresentationLogic {
    fun presentSomething(response: MyMoviesModels.LoadSomething.Response)
}
