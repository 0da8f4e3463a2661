/*
 * Empty request, response and view-model classes for one load step of My Movies; none of them
 * carries data.
 */
package br.com.evvonex.android.specifics.myMovies

class MyMoviesModels {
    class LoadSomething {
        class Request
        class Response
        class ViewModel
    }
}
