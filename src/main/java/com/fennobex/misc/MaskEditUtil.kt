/*
 * Masks digit fields as the user types: mask builds a TextWatcher that rewrites the text, and
 * unmask strips it back to digits.
 */
package com.fennobex.misc

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

object MaskEditUtil {

    /**
     * Formats editText's digits with mask as the user types: each '#' takes the next digit, and
     * any other mask character is put in as written once a digit follows it. Digits beyond the
     * mask are dropped. For example "(##) #####-####" turns 11987654321 into (11) 98765-4321.
     */
    fun mask(editText: EditText, mask: String): TextWatcher {
        // The watcher is returned, not attached; the caller must add it to editText.
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val digits = unmask(s?.toString() ?: "")
                val masked = StringBuilder()
                var next = 0
                for (c in mask) {
                    // Stops as soon as the digits run out, so no trailing literal is added: one
                    // digit gives "(1", and no digits give an empty text.
                    if (next == digits.length) break
                    if (c == '#') masked.append(digits[next++]) else masked.append(c)
                }
                // The formatted text formats to itself, so the change below comes back here once
                // and stops.
                if (masked.toString() != s?.toString()) {
                    // setText fires this watcher again and resets the cursor, so the cursor is
                    // moved to the end.
                    editText.setText(masked)
                    editText.setSelection(masked.length)
                }
            }
        }
    }

    /**
     * Keeps only the digits, e.g. "(11) 98765-4321" gives "11987654321".
     */
    fun unmask(s: String): String = s.filter { it in '0'..'9' }
}
