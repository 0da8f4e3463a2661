package com.fennobex.creditCard

import android.content.res.Resources
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import org.json.JSONObject

/*
    Parser BIN

    Números de cartão de crédito usam os primeiros dígitos para identificar a bandeira do cartão
        e o emissor.

    CreditCardBIN obtém os dados de emissor e bandeira do arquivo bins.json.
    O JSON é lido e desserializado *uma vez* em allBINData e depois reutilizado como cache.

    Fica na pasta res -> raw.

*/

class CreditCardBIN {

    /*
        Emissores

        Mapeia a string "issuer" do arquivo JSON em uma lista fixa.
        Cada emissor fornece logo / cor a renderizar para o usuário
    */

    enum class Issuer(val logo: Int, val color: Int) {
        BANCO_DO_BRASIL(R.drawable.logo_bb, R.color.bb_yellow),
        BRADESCO(R.drawable.logo_bradesco, R.color.bradesco_red),
        CAIXA(R.drawable.logo_caixa, R.color.caixa_blue),
        ITAU(R.drawable.logo_itau, R.color.itau_orange),
        NUBANK(R.drawable.logo_nubank, R.color.nubank_purple),
        SANTANDER(R.drawable.logo_santander, R.color.santander_red)
    }

    /*
        Marca

        VISA & Mastercard, cada uma com seu logo
    */

    enum class Brand(val logo: Int) {
        MASTERCARD(R.drawable.logo_master),
        VISA(R.drawable.logo_visa)
    }

    /*
        Por conveniência, junta todos os dados relacionados ao BIN na mesma classe.
        Se a string não especificar um emissor ou marca conhecidos,
        o campo correspondente fica nulo
    */

    class BINData (
        val issuer: Issuer?,
        val brand: Brand?
    )

    companion object {

        // Cache dos dados do JSON, carregado na primeira consulta

        private var allBINData: JSONObject? = null

        /*
            Carrega o JSON inteiro na memória
         */

        fun fetchAllBINData(resources: Resources): JSONObject? {
            // After the first successful parse, every call returns the same cached object and the
            // raw resource is not read again.
            if (allBINData != null) { return allBINData }

            val input = BufferedReader(
                InputStreamReader(
                    resources.openRawResource(R.raw.bins)
                )
            )

            val json = StringBuffer()
            var line = ""

            // The first pass appends the empty initial line. readLine strips line terminators and
            // the break on null ends the loop, so lines are joined with no separator, which JSON
            // tolerates between tokens.
            do {
                json.append(line)
                line = input.readLine() ?: break
            } while (line != null)
            input.close()

            // Malformed JSON throws here and the cache stays null, so the next call retries the
            // read.
            allBINData = JSONObject(json.toString())

            return allBINData
        }

        /*
            Recupera dados associados a um prefixo do número do cartão de crédito

            Lê "issuer" e "brand" do JSON e converte nos enums Issuer e Brand correspondentes.
            Qualquer erro na leitura retorna nulo.
        */

        fun fetchDataForBIN(resources: Resources, bin: String) : BINData? {

            return try {

                // getJSONObject and getString throw when the BIN or a field is absent, so an
                // unknown BIN or a missing "issuer" or "brand" yields null overall, not a BINData
                // with null fields.
                val data = fetchAllBINData(resources)?.getJSONObject(bin)

                val issuer = issuerFromString(
                    data?.getString("issuer")
                )

                val brand = brandFromString(
                    data?.getString("brand")
                )

                BINData(
                    issuer = issuer,
                    brand = brand
                )

            } catch (_: Exception) { null }
        }

        fun issuerFromString(str: String?): Issuer? {

            str ?: return null

            val s  = str.lowercase(Locale.getDefault())

            // The first match wins. "unibanco" maps to ITAU and "hsbc" to BRADESCO, and the
            // accented "itaú" is checked alongside the plain spelling.
            return when {
                s.contains("itau") || s.contains("itaú") ||
                    s.contains("unibanco")          -> Issuer.ITAU
                s.contains("caixa")                 -> Issuer.CAIXA
                s.contains("nubank")                -> Issuer.NUBANK
                s.contains("banco do brasil")       -> Issuer.BANCO_DO_BRASIL
                s.contains("bradesco") ||
                    s.contains("hsbc")              -> Issuer.BRADESCO
                s.contains("santander")             -> Issuer.SANTANDER
                else                                -> null
            }

        }

        fun brandFromString(str: String?): Brand? {
            str ?: return null

            val s  = str.lowercase(Locale.getDefault())

            // A string naming both brands resolves to MASTERCARD because it is tested first.
            return when {
                s.contains("mastercard")            -> Brand.MASTERCARD
                s.contains("visa")                  -> Brand.VISA
                else                                -> null
            }
        }

    }

}
