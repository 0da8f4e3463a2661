/*
 * Checks the e-mail, password and full name on the first sign-up page when its next button is
 * tapped. Accepted values are copied into the shared fields object, which is then handed to the
 * delegate with step index 1. Taps do nothing until a caller sets fields. Each failed check shows
 * a message through the delegate and ends the handler. The checks run in order (e-mail, password,
 * name), so values that passed earlier checks stay written to fields even when a later one fails.
 */
package br.com.evvonex.android.specifics.signUp.steps

import android.content.Context
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.signUp.SignUpStepDelegate
import com.fennobex.ottvs.models.UserFields
import com.google.android.material.textfield.TextInputLayout

class FirstStepViewHolder(
    itemView: ConstraintLayout,
    val context: Context,
    val delegate: SignUpStepDelegate
): RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned by the caller. The handler reads it on each tap and writes into this same object,
     * then passes it to the delegate.
     */
    var fields: UserFields? = null

    init {

        itemView.findViewById<Button>(R.id.buttonNextStep).setOnClickListener {

            // Returns without any message, so a tap before fields is set does nothing visible.
            val fields = fields ?: return@setOnClickListener

            // The e-mail must match its confirmation as text. Two empty boxes also match, so the
            // length check below rejects that case.
            if (!(itemView.findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText?.text != null && itemView.findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText?.text.toString() == itemView.findViewById<TextInputLayout>(R.id.emailConfirmationTextInputLayout).editText?.text.toString())) {
                delegate?.showMessageAndReload("E-mail inválido")
                return@setOnClickListener
            }

            // When the edit text is missing, the length defaults to 0, so that case is rejected
            // here too.
            if (!((itemView.findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText?.text?.length ?: 0) > 0)) {
                delegate?.showMessageAndReload("E-mail inválido")
                return@setOnClickListener
            }

            // Stored before the password is checked, so a password failure leaves this username
            // already set on fields.
            fields.username = itemView.findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText?.text.toString()

            // Uses the same match rule as the e-mail, applied to the password and its
            // confirmation.
            if (!(itemView.findViewById<TextInputLayout>(R.id.passwordTextInputLayout).editText?.text != null && itemView.findViewById<TextInputLayout>(R.id.passwordTextInputLayout).editText?.text.toString() == itemView.findViewById<TextInputLayout>(R.id.passwordConfirmationTextInputLayout).editText?.text.toString())) {
                delegate.showMessageAndReload("Senha inválida")
                return@setOnClickListener
            }

            if (!((itemView.findViewById<TextInputLayout>(R.id.passwordTextInputLayout).editText?.text?.length ?: 0) > 0)) {
                delegate.showMessageAndReload("Senha inválida")
                return@setOnClickListener
            }

            // The password is stored as typed, with no trimming.
            fields.password = itemView.findViewById<TextInputLayout>(R.id.passwordTextInputLayout).editText?.text.toString()

            // A null name text ends the tap with no message shown.
            if (itemView.findViewById<TextInputLayout>(R.id.userNameTextInputLayout).editText?.text == null) {
                return@setOnClickListener
            }

            val name = itemView.findViewById<TextInputLayout>(R.id.userNameTextInputLayout).editText?.text.toString()
            // Splits on runs of spaces: "Ana Maria Silva" stores "Ana" and "Maria Silva"; a lone
            // "Ana" is rejected.
            val userNamePieces = validateName(name) ?: return@setOnClickListener delegate.showMessageAndReload("Digite seu nome completo")

            // Only the first piece becomes the first name. The remaining pieces are rejoined with
            // single spaces, so "Ana  Maria   Silva" gives the last name "Maria Silva".
            fields.firstName = userNamePieces[0]
            fields.lastName = userNamePieces.drop(1).joinToString(" ")

            delegate.jumpToStep(1, fields!!)

        }

    }

    // Splits the trimmed name on runs of spaces; returns null when there are fewer than two parts.
    fun validateName(name: String): List<String>? {
        // Only spaces act as separators, so tabs stay inside a part. "  Ana  " trims to a single
        // part and returns null.
        val nameParts = name.trim().split(Regex(" +"))
        return if (nameParts.size >= 2) nameParts else null
    }

}
