/*
 * Business-logic side of the screen; holds the presenter that the fragment's setup assigns.
 */
package br.com.evvonex.android.specifics.myMovies

class MyMoviesInteractor : MyMoviesBusinessLogic {
    var presenter: MyMoviesPresentationLogic? = null

    override fun fetchSomething(request: MyMoviesModels.LoadSomething.Request) {
        MyMoviesWorker().doSomething(null)
    }
}
