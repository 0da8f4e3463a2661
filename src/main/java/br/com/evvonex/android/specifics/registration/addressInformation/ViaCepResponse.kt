package br.com.evvonex.android.specifics.registration.addressInformation

/**
 * The postcode service's answer; erro is true for an unknown postcode.
 */
class ViaCepResponse(
    val logradouro: String?,
    val bairro: String?,
    val localidade: String?,
    val uf: String?,
    val erro: Boolean?
)
