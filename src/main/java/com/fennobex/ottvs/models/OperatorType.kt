/*
 * Maps each operator constant to its numeric operatorId, for example CLARO to 77.
 */
package com.fennobex.ottvs.models

enum class OperatorType(val operatorId: Int) {
    CLARO(77),
    VIVO(103)
}
