/*
 * Formats the phone input with a mask while it is typed. When next is tapped, it strips the mask
 * back to digits and stores an integer area code and a number string on the shared fields. It then
 * asks the delegate for step index 2. The mask watcher is attached once in init, and the stripping
 * later removes exactly the bracket, space and dash characters that the pattern inserts.
 */
package br.com.evvonex.android.specifics.signUp.steps

import android.content.Context
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.signUp.SignUpStepDelegate
import com.fennobex.misc.MaskEditUtil
import com.fennobex.ottvs.models.UserFields
import com.google.android.material.textfield.TextInputLayout

class SecondStepViewHolder(
    itemView: ConstraintLayout,
    val context: Context,
    val delegate: SignUpStepDelegate
): RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned by the caller. Taps are ignored without a message while it is null.
     */
    var fields: UserFields? = null

    init {

        val phoneNumberEditText = itemView.findViewById<TextInputLayout>(R.id.phoneNumberTextInputLayout).editText
        // Attached once per holder in init, so the formatting applies to every later edit of this
        // box.
        phoneNumberEditText?.addTextChangedListener(MaskEditUtil.mask(
            itemView.findViewById<TextInputLayout>(R.id.phoneNumberTextInputLayout).editText!!,
            "(##) #####-####"
        ))

        itemView.findViewById<Button>(R.id.buttonNextStep).setOnClickListener {

            val fields = fields ?: return@setOnClickListener

            // An empty box shows the message and stops before any value is written to fields.
            if (itemView.findViewById<TextInputLayout>(R.id.phoneNumberTextInputLayout).editText?.text == null || itemView.findViewById<TextInputLayout>(R.id.phoneNumberTextInputLayout).editText?.text?.length == 0) return@setOnClickListener delegate.showMessageAndReload("Telefone inválido")
            if (itemView.findViewById<TextInputLayout>(R.id.phoneNumberTextInputLayout).editText?.text != null && itemView.findViewById<TextInputLayout>(R.id.phoneNumberTextInputLayout).editText?.text.toString().count() > 0) {

                // Strip the mask characters, leaving the area code followed by the number
                val phone = itemView.findViewById<TextInputLayout>(R.id.phoneNumberTextInputLayout).editText?.text.toString()
                    .replace("-", "")
                    .replace("(", "")
                    .replace(")", "")
                    .replace(" ", "")

                // "(11) 91234-5678" becomes "11912345678", giving area code 11 and number
                // "912345678"; anything shorter than the mask's 11 digits is refused.
                if (phone.length < 11) return@setOnClickListener delegate.showMessageAndReload("Telefone inválido")
                // The first two digits are parsed as an Int, so an area code written "01" is
                // stored as 1.
                fields.phoneCelularAreaCode = phone.substring(0, 2).toInt()
                // Everything after the area code is kept as text, so input longer than 11 digits
                // keeps its extra digits here.
                fields.phoneCelularNumber = phone.substring(2, phone.length)

            }

            // Reached only after both phone values are written. The same object is passed on with
            // index 2.
            delegate.jumpToStep(2, fields!!)

        }

    }
}
