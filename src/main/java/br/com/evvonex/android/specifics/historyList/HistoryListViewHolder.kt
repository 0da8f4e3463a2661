/*
 * Displays one history row. Assigning historyListViewModel fills in the cover, the texts and the
 * age-rating icon, and a tap on the row reports the media id to the delegate.
 */
package br.com.evvonex.android.specifics.historyList

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.historyList.HistoryListModels.HistoryListViewModel

import com.squareup.picasso.Picasso

class HistoryListViewHolder(
    itemView: View, delegate: HistoryListViewHolderDelegate
) : RecyclerView.ViewHolder(itemView) {

    val delegate: HistoryListViewHolderDelegate = delegate

    /**
     * Every assignment triggers reload. A null value leaves the views as they were.
     */
    var historyListViewModel: HistoryListViewModel? = null
        set(newValue) {
            field = newValue
            reload()
        }

    init {
        // The !! requires a view model to be assigned before the row is tapped.
        itemView.setOnClickListener { this.delegate.historyListViewHolderDidSelectMediaWithId(this, historyListViewModel!!.id) }
    }

    private fun reload() {
        if (historyListViewModel == null) { return }
        this.reloadImage()

        // The message view is looked up with safe calls, so layouts without it still bind. The
        // other three text views must exist.
        itemView.findViewById<TextView>(R.id.messageTextView)?.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
        itemView.findViewById<TextView>(R.id.titleTxt).text = historyListViewModel?.name
        itemView.findViewById<TextView>(R.id.moreInformationTextView).text = historyListViewModel?.description
        itemView.findViewById<TextView>(R.id.genreTextView).text = historyListViewModel?.genres
        itemView.findViewById<TextView>(R.id.messageTextView)?.text = historyListViewModel?.licenseMessage

        // Only ages 0, 10, 12, 14, 16 and 18 pick an icon. Any other value, or null, leaves the
        // image view showing what it had before.
        when (historyListViewModel?.ageRestriction) {
            18 -> itemView.findViewById<AppCompatImageView>(R.id.ratingImageView).setImageResource(R.drawable.age_18)
            0 -> itemView.findViewById<AppCompatImageView>(R.id.ratingImageView).setImageResource(R.drawable.age_l)
            10 -> itemView.findViewById<AppCompatImageView>(R.id.ratingImageView).setImageResource(R.drawable.age_10)
            12 -> itemView.findViewById<AppCompatImageView>(R.id.ratingImageView).setImageResource(R.drawable.age_12)
            14 -> itemView.findViewById<AppCompatImageView>(R.id.ratingImageView).setImageResource(R.drawable.age_14)
            16 -> itemView.findViewById<AppCompatImageView>(R.id.ratingImageView).setImageResource(R.drawable.age_16)
        }

    }

    private fun reloadImage() {
        // The vertical placeholder is shown while Picasso loads the cover URL into the cover view.
        val placeholder = itemView.context.getDrawable(R.drawable.placeholder_vertical)

        val creator = Picasso.get().load(historyListViewModel?.coverImageURL)
        creator.placeholder(placeholder!!).into(itemView.findViewById<AppCompatImageView>(R.id.coverImageView))
    }
}
