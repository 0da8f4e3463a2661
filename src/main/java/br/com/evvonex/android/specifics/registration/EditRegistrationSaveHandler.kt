/*
 * Receives edited UserFields to save; EditRegistrationFragment implements it through its view
 * model.
 */
package br.com.evvonex.android.specifics.registration

import com.fennobex.ottvs.models.UserFields

interface EditRegistrationSaveHandler {
    fun save(userFields: UserFields)
}
