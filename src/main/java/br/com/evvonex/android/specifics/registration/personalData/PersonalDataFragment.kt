/*
 * Shows and edits the current user's name, e-mail, birth date and mobile phone, then hands the
 * edited values to the parent fragment to save. Once the activity exists, the birth date and phone
 * fields get input masks, and reload fills every field from OTTVS.currentUser and wires the save
 * button. Dates move between the server form "yyyy-MM-dd'T'HH:mm" and the on-screen "dd/MM/yyyy".
 * The phone moves between separate area code and number values and one masked text.
 */
package br.com.evvonex.android.specifics.registration.personalData

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.registration.EditRegistrationSaveHandler
import com.fennobex.misc.MaskEditUtil
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.models.User
import com.fennobex.ottvs.models.UserFields
import kotlinx.android.synthetic.main.fragment_personal_data.*
import java.text.ParseException
import java.text.SimpleDateFormat

class PersonalDataFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_personal_data, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The masks are attached before reload sets any text, so their text watchers also see the
        // loaded birth date and phone.
        birthdateEdt.addTextChangedListener(MaskEditUtil.mask(birthdateEdt, "##/##/####"))
        phoneNumberEdt.addTextChangedListener(MaskEditUtil.mask(phoneNumberEdt, "(##) #####-####"))

        reload()
    }

    /**
     * Throws unless this fragment sits inside a parent fragment that implements
     * EditRegistrationSaveHandler.
     */
    private fun getSaveHandler():EditRegistrationSaveHandler {
        return (parentFragment as EditRegistrationSaveHandler)
    }

    private fun reload() {
        saveBtn.setOnClickListener {
            save()
        }

        OTTVS.currentUser?.let { user ->
            nameEdt.setText("${user.firstName} ${user.lastName}")
            emailEdt.setText(user.email)
            // A missing or empty value leaves the field as it is rather than writing empty text.
            if ((user.birthday?.length ?: 0) > 0)
                birthdateEdt.setText(dateStringFromServerDate(user.birthday))
            if ((user.phoneCelularNumber?.length ?: 0) > 0)
                phoneNumberEdt.setText(phoneNumberFromUser(user))
        }
    }

    private fun phoneNumberFromUser(user: User): String? {
        if (user?.phoneCelularAreaCode == null || user?.phoneCelularNumber == null)
            return null
        // For example, area code 11 and number "987654321" give "(11) 987654321".
        return  "(${user.phoneCelularAreaCode}) ${user.phoneCelularNumber}"
    }

    /**
     * For example, "1990-05-21T14:30" becomes "21/05/1990", and the hour and minute are dropped.
     */
    private fun dateStringFromServerDate(serverDate:String?):String? {
        serverDate ?: return null
        val parseFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
        val date = parseFormat.parse(serverDate)
        val format = SimpleDateFormat("dd/MM/yyyy")
        return format.format(date)
    }

    /**
     * Empty text gives null, and "21/05/1990" becomes "1990-05-21T00:00", so a time read at load
     * is not kept.
     */
    private fun serverDateFromDateString(dateString:String?):String? {
        if (dateString == null || dateString.length == 0)
            return null
        val parseFormat = SimpleDateFormat("dd/MM/yyyy")
        val date = parseFormat.parse(dateString)
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
        return format.format(date)
    }

    /**
     * Checks the phone, builds a UserFields from the fields and passes it to the save handler; a
     * failed check shows a toast and sends nothing.
     */
    private fun save() {
        val phone = MaskEditUtil.unmask(phoneNumberEdt.text.toString())
        // Area code (2 digits) plus a 9-digit mobile number
        if (phone.length < 11) {
            Toast.makeText(
                getContext(),
                "Coloque um celular válido",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val data = UserFields()
        data.username = emailEdt.text.toString()
        data.firstName = nameEdt.text.toString().split(" ").firstOrNull()
        // Removes the first name from the start of the full text, and the separator after it, so
        // "Ana Maria Souza" gives firstName "Ana" and lastName "Maria Souza".
        data.lastName = nameEdt.text.toString().removePrefix(data.firstName ?: "").trim()
        // A date that the "dd/MM/yyyy" pattern cannot parse ends the save here, after the toast.
        data.birthday = try {
            serverDateFromDateString(birthdateEdt.text.toString())
        } catch (e: ParseException) {
            Toast.makeText(getContext(), "Coloque uma data de nascimento válida", Toast.LENGTH_LONG).show()
            return
        }
        // With 11 characters such as "11987654321", the area code is 11 and the number is
        // "987654321"; any extra characters stay in the number.
        data.phoneCelularAreaCode = phone.substring(0, 2).toInt()
        data.phoneCelularNumber = phone.substring(2)
        getSaveHandler()?.save(data)
    }

    companion object {
        fun newInstance() =
            PersonalDataFragment()
    }
}
