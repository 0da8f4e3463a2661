/*
 * A row holder that shows one trait string. Assigning trait writes it straight to traitTxt, an
 * outlet that XMLInject.injectIntoView is given the chance to fill during construction.
 */
package com.fennobex.mediaDetail.mediaTraitRecyclerViewItem

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.xmlInjector.XMLInject
import com.fennobex.xmlInjector.XMLOutlet

class MediaTraitRecyclerViewHolder(itemView:View, context:Context):RecyclerView.ViewHolder(itemView) {
    val context: Context = context

    var trait:String? = null
        set(value) {
            field = value
            reload()
        }

    @XMLOutlet
    var traitTxt: TextView? = null

    private fun reload() {
        this.traitTxt?.text = this.trait
    }

    /**
     * This block sits after the traitTxt declaration, so its null initializer runs first and does
     * not overwrite whatever the injection assigns.
     */
    init {
        XMLInject.injectIntoView(this, this.itemView, this.context)
    }
}
