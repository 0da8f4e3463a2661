/*
 * Shows the address part of the registration form. The fields are filled from OTTVS.currentUser,
 * and the postal code box is masked. When the postal code box loses focus, the digits are sent to
 * a postal-code lookup service. If the lookup succeeds, a dialog offers to fill street, district,
 * city and state. Saving gathers every field into UserFields and hands them to the parent
 * fragment, which must implement EditRegistrationSaveHandler.
 */
package br.com.evvonex.android.specifics.registration.addressInformation

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.registration.EditRegistrationSaveHandler
import com.fennobex.misc.MaskEditUtil
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.models.UserFields
import com.fennobex.toolbarFragment.lifecycleActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.isSuccessful
import com.google.gson.Gson

class AddressInformationFragment : Fragment() {

    companion object {
        fun newInstance() = AddressInformationFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_address_information, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The mask pattern gives five digits, a hyphen, then three digits. The lookup strips the
        // hyphen again before sending.
        this.requireView().findViewById<EditText>(R.id.postalCodeEdt)
            .addTextChangedListener(MaskEditUtil.mask(this.requireView().findViewById(R.id.postalCodeEdt), "#####-###"))

        this.requireView().findViewById<EditText>(R.id.postalCodeEdt).setOnFocusChangeListener { view, hasFocus ->
            if (view == this.view?.findViewById<View>(R.id.postalCodeEdt) && !hasFocus) {
                // For example, "12345-678" becomes "12345678".
                val cep = this.requireView().findViewById<EditText>(R.id.postalCodeEdt).text.toString().replace("-", "")

                // A failed lookup is ignored, so the user sees nothing.
                this.fetchCEP(cep) { rua, bairro, cidade, estado, error ->
                    if (error == null) {
                        // Posting to the main looper shows the dialog on the main thread, whatever
                        // thread delivers the response.
                        Handler(Looper.getMainLooper()).post {
                            // Shows the dialog only if all four target fields still exist when the
                            // response arrives, which may be after the view has been torn down.
                            if (this.view?.findViewById<View?>(R.id.cityEdt) != null &&
                                this.view?.findViewById<View?>(R.id.stateEdt) != null &&
                                this.view?.findViewById<View?>(R.id.districtEdt) != null &&
                                this.view?.findViewById<View?>(R.id.streetNameEdt) != null) {
                                AlertDialog.Builder(this.lifecycleActivity)
                                    .setTitle("Informações do CEP encontradas")
                                    .setMessage("Deseja preenchê-las?")
                                    .setNegativeButton("Não", null)
                                    .setPositiveButton("Sim") { _, _ ->
                                        this.requireView().findViewById<EditText>(R.id.cityEdt).setText(cidade)
                                        this.requireView().findViewById<EditText>(R.id.stateEdt).setText(estado)
                                        this.requireView().findViewById<EditText>(R.id.districtEdt).setText(bairro)
                                        this.requireView().findViewById<EditText>(R.id.streetNameEdt).setText(rua)
                                    }.show()
                            }
                        }
                    }
                }
            }
        }

        this.reload()
    }

    /**
     * Throws when the fragment is not nested in a parent that implements
     * EditRegistrationSaveHandler.
     */
    val saveHandler
        get() = this.parentFragment as EditRegistrationSaveHandler


    /**
     * Wires the save button and copies the current user's address into the fields. With no current
     * user, the fields keep whatever they hold.
     */
    private fun reload() {
        this.requireView().findViewById<Button>(R.id.saveBtn).setOnClickListener {
            this.save()
        }

        OTTVS.currentUser?.let { user ->
            this.requireView().findViewById<EditText>(R.id.streetNameEdt).setText(user.address)
            this.requireView().findViewById<EditText>(R.id.streetNumberEdt).setText(user.addressNumber)
            this.requireView().findViewById<EditText>(R.id.districtEdt).setText(user.addressDistrict)
            this.requireView().findViewById<EditText>(R.id.cityEdt).setText(user.addressCity)
            this.requireView().findViewById<EditText>(R.id.stateEdt).setText(user.addressState)
            this.requireView().findViewById<EditText>(R.id.complementEdt).setText(user.addressAdditionalNumber)
            // The postal code watcher attached earlier also sees this text.
            this.requireView().findViewById<EditText>(R.id.postalCodeEdt).setText(user.zip)
        }
    }

    private fun save() {
        val userFields = UserFields()
        userFields.address = this.requireView().findViewById<EditText>(R.id.streetNameEdt).text.toString()
        userFields.addressNumber = this.requireView().findViewById<EditText>(R.id.streetNumberEdt).text.toString()
        userFields.addressDistrict = this.requireView().findViewById<EditText>(R.id.districtEdt).text.toString()
        userFields.addressCity = this.requireView().findViewById<EditText>(R.id.cityEdt).text.toString()
        userFields.addressState = this.requireView().findViewById<EditText>(R.id.stateEdt).text.toString()
        userFields.addressAdditionalNumber =
            this.requireView().findViewById<EditText>(R.id.complementEdt).text.toString()
        // The masked text, hyphen included, is sent as it appears.
        userFields.zipCode = this.requireView().findViewById<EditText>(R.id.postalCodeEdt).text.toString()
        // Every save sends the fixed country code 76.
        userFields.countryCode = 76

        // No field is checked, so empty boxes are sent as empty strings.
        this.saveHandler.save(userFields)
    }

    /**
     * On success the callback receives the four values and a null error. On any failure it
     * receives four nulls and an Error.
     */
    private fun fetchCEP(cep: String, completionHandler: (rua: String?, bairro: String?, cidade: String?, estado: String?, error: Error?) -> Unit) {
        // Uses the base URL from the viacep.baseURL system property when it is set, otherwise the
        // built-in default. The postal code goes into the path unchanged, as in /ws/12345678/json.
        Fuel.get("${System.getProperty("viacep.baseURL") ?: "https://viacep.com.br"}/ws/$cep/json").response { _, response, _ ->
            var erro: Error? = null

            if (response.isSuccessful) {
                val resultData = response.data
                // The body bytes are turned into text with the platform default charset before
                // Gson reads them.
                val viaCepResponse = Gson().fromJson<ViaCepResponse>(String(resultData), ViaCepResponse::class.java)

                // A missing erro flag counts as false. A successful response with erro set to true
                // ends in the same Error as an HTTP failure.
                if (!(viaCepResponse.erro ?: false)) {
                    completionHandler.invoke(
                        viaCepResponse.logradouro,
                        viaCepResponse.bairro,
                        viaCepResponse.localidade,
                        viaCepResponse.uf,
                        null
                    )
                } else {
                    erro = Error("Error fetching postal code information")
                    completionHandler.invoke(null, null, null, null, erro)
                }
            } else {
                erro = Error("Error fetching postal code information")
                completionHandler.invoke(null, null, null, null, erro)
            }
        }
    }
}
