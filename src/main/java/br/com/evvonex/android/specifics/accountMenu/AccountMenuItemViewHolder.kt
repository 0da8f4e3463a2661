/*
 * Binds an AccountMenuItem to one row of the account menu list. Assigning menuItem re-runs reload,
 * which sets the tap handler, title and icon and shifts the icon right according to the item's
 * indent level.
 */
package br.com.evvonex.android.specifics.accountMenu

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R

class AccountMenuItemViewHolder(itemView: ConstraintLayout, val context: Context): RecyclerView.ViewHolder(itemView) {
    /**
     * Every assignment re-binds the row, including assigning the same item again.
     */
    var menuItem: AccountMenuItem? = null
        set(value) {
            field = value
            reload()
        }

    private fun reload() {
        // With a null item it returns early, so the view keeps whatever the previous item bound.
        var menuItem = this.menuItem ?: return

        // The listener captures the item of this bind, so a recycled holder always calls the
        // newest item's action; a null action makes the tap do nothing.
        this.itemView.setOnClickListener {
            menuItem.action?.invoke()
        }
        this.itemView.findViewById<TextView>(R.id.accountMenuTextView).text = menuItem.title

        val resourceId = menuItem.image
        // The icon is always tinted opaque white, whatever the drawable's own colours.
        this.itemView.findViewById<ImageView>(R.id.accountMenuIcon).setImageTintList(ColorStateList.valueOf(Color.argb(255, 255, 255, 255)))
        this.itemView.findViewById<ImageView>(R.id.accountMenuIcon).setImageResource(resourceId)

        var translateDpToPixel: (Int) -> Int = { dp: Int -> (dp * context.getResources().getDisplayMetrics().density).toInt() }
        // The indent grows 18dp per level from an 18dp base: indent 0 gives 18dp, indent 2 gives
        // 54dp, which at density 2.0 becomes 108px (toInt truncates any fraction).
        var translation = menuItem.identation * 18 + 18
        translation = translateDpToPixel.invoke(translation)
        // If the icon's params are not ConstraintLayout params, the cast yields null and the
        // margin is left unchanged.
        val imageLayoutParams: ConstraintLayout.LayoutParams? = this.itemView.findViewById<ImageView?>(R.id.accountMenuIcon)?.layoutParams as? ConstraintLayout.LayoutParams
        imageLayoutParams?.leftMargin = translation
        this.itemView.findViewById<ImageView?>(R.id.accountMenuIcon)?.layoutParams = imageLayoutParams
    }
}
