/*
 * Builds the /SendDonation request. The init block fills the inherited parameters map from the
 * constructor arguments, and SendDonationResponse is given to Call as the type the reply maps to:
 * result code, donation id, status and message.
 */
package com.fennobex.ottvs.call.sendDonation

import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.call.Call
import com.google.gson.annotations.SerializedName

class SendDonationCall(userId: Int, email: String, amount: Double, securityCode: String, cardNumber: String? = null, cardHolder: String? = null, cardExpirationDate: String? = null) : Call<SendDonationCall.SendDonationResponse>(SendDonationResponse::class.java) {
    override fun endpoint(): String {
        return "/SendDonation"
    }

    class SendDonationResponse(@SerializedName("SendDonationResult") var sendDonationResult: SendDonationResult)
    class SendDonationResult(@SerializedName("Result") var result: Int, @SerializedName("DonationId") var donationId: String?, @SerializedName("StatusDonation") var statusDonation: String?, @SerializedName("Message") var message: String?)

    init {
        val crypto = EncriptaCrypto()

        /**
         * Only the user id goes through encrypt and then byteArrayToHex, starting from its decimal
         * string, so 42 starts as "42".
         */
        parameters["EncUserID"] = crypto.byteArrayToHex(crypto.encrypt(userId.toString()))
        parameters["Ip"] = ""
        parameters["CreditCardBrand"] = null
        parameters["Email"] = email
        /**
         * Spaces are removed, so "4111 1111" is sent as "41111111"; a null number still sets the
         * key, with a null value.
         */
        parameters["CreditCardNumber"] = cardNumber?.replace(" ", "")
        parameters["CreditCardHolder"] = cardHolder
        parameters["CreditCardExpirationDate"] = cardExpirationDate
        parameters["CreditCardSecurityCode"] = securityCode
        parameters["PaymentAmount"] = amount
    }
}
