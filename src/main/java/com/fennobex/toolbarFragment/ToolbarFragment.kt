/*
 * Describes the toolbar state a fragment exposes to its host; back handling and back-button
 * display both default to false.
 */
package com.fennobex.toolbarFragment

interface ToolbarFragment {

    var leftButton: ToolbarButton?
    var rightButton: ToolbarButton?
    var toolbarTitle: ToolbarTitle?

    var toolbarContainer: ToolbarContainer?

    var showsBottomBar: Boolean

    fun onBackPressed() = false

    fun showsBackButton() = false
}
