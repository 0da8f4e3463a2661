/*
 * Three action kinds, each paired with a fixed string value.
 */
package com.fennobex.ottvs.models

enum class ActionType(val value: String) {
    BUY("Buy"),
    PLAY("Play"),
    ENTITLE("Entitle")
}
