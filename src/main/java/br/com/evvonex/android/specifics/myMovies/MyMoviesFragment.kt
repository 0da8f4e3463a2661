/*
 * Builds a screen as a cycle of fragment, interactor and presenter. setup creates both objects,
 * points the interactor at the presenter and the presenter back at this fragment, and keeps only
 * the interactor. Requests go fragment to interactor to presenter to showSomething. tearDown, run
 * from onDestroy, cuts both links so the presenter stops holding the fragment.
 */
package br.com.evvonex.android.specifics.myMovies

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.com.evvonex.android.R

class MyMoviesFragment : Fragment(), MyMoviesDisplayLogic {

    companion object {
        fun newInstance() = MyMoviesFragment()
    }

    var interactor: MyMoviesBusinessLogic? = null

    fun setup() {
        // The let chain returns the interactor, so the presenter is reachable only through it.
        interactor = MyMoviesInteractor().let { interactor ->
            MyMoviesPresenter().let { presenter ->
                interactor.presenter = presenter
                presenter.fragment = this
                interactor
            }
        }
    }

    /**
     * The presenter's fragment link is cleared first, because the presenter can only be reached
     * through the interactor.
     */
    fun tearDown() {
        (interactor as? MyMoviesInteractor)?.run {
            ((presenter) as? MyMoviesPresenter)?.fragment = null
            presenter = null
        }
        interactor = null
    }

    override fun onDestroy() {
        super.onDestroy()
        tearDown()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Runs on every view creation, so a recreated view gets a fresh interactor and presenter.
        setup()
        return inflater.inflate(R.layout.fragment_my_movies, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun showSomething(viewModel: MyMoviesModels.LoadSomething.ViewModel) {

    }
}
