/*
 * For each response, builds an empty view model and passes it to the fragment, unless tearDown has
 * cleared it.
 */
package br.com.evvonex.android.specifics.myMovies

class MyMoviesPresenter : MyMoviesPresentationLogic {
    var fragment: MyMoviesDisplayLogic? = null

    override fun presentSomething(response: MyMoviesModels.LoadSomething.Response) {
        val viewModel = MyMoviesModels.LoadSomething.ViewModel()
        fragment?.showSomething(viewModel)
    }
}
