/*
 * Plain data for one account menu row, with optional tap action and indent level.
 */
package br.com.evvonex.android.specifics.accountMenu

class AccountMenuItem(val title: String, val image: Int, val action: (() -> Unit)?, val identation: Int = 0)
