/*
 * Acts as a TextWatcher that copies the edit field's full text into the label after each change;
 * only the after-change callback does any work.
 */
package com.fennobex.creditCard

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

// Espelha no textView o texto digitado no editText

class MirrorEditText (
    val editText: EditText?,
    val textView: TextView?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Rereads editText rather than using s, replacing the label's text in full each time.
        textView?.text = editText?.text.toString()
    }

}
