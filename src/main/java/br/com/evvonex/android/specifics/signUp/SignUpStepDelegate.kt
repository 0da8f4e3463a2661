/*
 * Callbacks a sign-up step uses to change step, submit fields or report errors.
 */
package br.com.evvonex.android.specifics.signUp

import androidx.recyclerview.widget.RecyclerView
import com.fennobex.ottvs.models.UserFields

interface SignUpStepDelegate {
    fun jumpToStep(stepIndex: Int, fields: UserFields)
    fun finish(step: RecyclerView.ViewHolder, fields: UserFields)
    fun showMessageAndReload(message: String)
}
