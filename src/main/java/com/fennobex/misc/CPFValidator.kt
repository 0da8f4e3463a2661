/*
 * Checks a Brazilian CPF number given as exactly eleven digits with no dots or dash. Under the
 * mod-11 check-digit rule, the first nine digits must produce the tenth and the first ten must
 * produce the eleventh.
 */
package com.fennobex.misc

class CPFValidator {
    companion object {
        fun isValid(document:String):Boolean {
            if (document.length != 11)
                return false
            val checker = "[0-9]+".toRegex() //regex to check for digits only
            // matches requires the whole string to be digits, so formatted input is rejected.
            if (!checker.matches(document))
                return false
            // CPF digit validator
            val multipliers = arrayListOf(10, 9, 8, 7, 6, 5, 4, 3, 2)
            val expectedFirstDigit = document.substring(9,10)
            val partialCpf = document.substring(0,9)
            var total = 0
            for ((i,v) in partialCpf.withIndex()) {
                total += v.toString().toInt() * multipliers[i]
            }
            var generatedFirstDigit = 0
            // Remainders 0 and 1 give a check digit of 0; otherwise the digit is 11 minus the
            // remainder. For example, a total of 150 leaves 7, giving 4.
            if (total % 11 != 0 && total % 11 != 1) {
                generatedFirstDigit = 11 - (total % 11)
            }
            if (generatedFirstDigit != expectedFirstDigit.toInt())
                return false
            val partialCpfWithDigit = partialCpf + expectedFirstDigit
            // The weights become 11 down to 2 for the ten digits that now include the first check
            // digit.
            multipliers.add(0, 11)

            val expectedSecondDigit = document.substring(10,11)
            total = 0
            for ((i,v) in partialCpfWithDigit.withIndex()) {
                total += v.toString().toInt() * multipliers[i]
            }
            var generatedSecondDigit = 0
            if (total % 11 != 0 && total % 11 != 1) {
                generatedSecondDigit = 11 - (total % 11)
            }
            return generatedSecondDigit == expectedSecondDigit.toInt()
        }
    }
}
