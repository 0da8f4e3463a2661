/*
 * Shows the TV menu as a plain list dialog and passes the tapped item's position to an optional
 * delegate given at construction. With no delegate, a tap reports nothing.
 */
package br.com.evvonex.android.leanback

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The TV menu. Item indices, in order: 0 home, 1 search, 2 my movies, 3 more.
 */
class LeanbackMenuFragment(private val delegate: Delegate? = null) : DialogFragment() {

    interface Delegate {
        fun onItemSelected(index: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The order of this array fixes the index each label sends to the delegate, so reordering
        // it changes what every index means to the receiver.
        return AlertDialog.Builder(requireContext())
            .setItems(arrayOf("Início", "Busca", "Meus Filmes", "Mais")) { _, index ->
                delegate?.onItemSelected(index)
            }
            .create()
    }
}
