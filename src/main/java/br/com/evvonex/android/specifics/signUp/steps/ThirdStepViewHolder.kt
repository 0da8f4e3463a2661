/*
 * Reads which of three gender radio buttons is checked and stores its one-letter code on the
 * shared fields. It then calls the delegate's finish with this holder and the fields instead of
 * jumping to another step.
 */
package br.com.evvonex.android.specifics.signUp.steps

import android.content.Context
import android.widget.Button
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.signUp.SignUpStepDelegate
import com.fennobex.ottvs.models.UserFields

class ThirdStepViewHolder(
    itemView: ConstraintLayout,
    val context: Context,
    val delegate: SignUpStepDelegate
): RecyclerView.ViewHolder(itemView) {

    var fields: UserFields? = null

    init {

        itemView.findViewById<Button>(R.id.buttonNextStep).setOnClickListener {

            // The buttons are tested in the order male, female, undefined, and the first checked
            // one gives "M", "F" or "U".
            val choice = if (itemView.findViewById<RadioButton>(R.id.radioButtonMale).isChecked) "M" else if (itemView.findViewById<RadioButton>(R.id.radioButtonFemale).isChecked) "F" else if (itemView.findViewById<RadioButton>(R.id.radioButtonUndefined).isChecked) "U" else null

            // With no button checked, a message is shown and nothing is stored.
            if (choice == null) {
                delegate?.showMessageAndReload("Selecione uma opção")
                return@setOnClickListener
            }

            fields?.gender = choice
            // Passes the holder itself to the delegate along with the completed fields.
            delegate.finish(this, fields!!)

        }

    }
}
