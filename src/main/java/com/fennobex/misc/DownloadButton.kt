/*
 * Shows one of three overlapping children, a download icon, an indeterminate spinner or a
 * downloaded icon, picked by status. The init block reads both icons from the DownloadButton
 * styleable and adds all three children, tinted white on API 21 and up. Every status change, and
 * every layout pass in which the bounds changed, runs showAppropriateSubview, which hides all
 * children and then shows the one matching status. onLayout also stretches each child over the
 * full bounds of this view.
 */
package com.fennobex.misc

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

class DownloadButton @JvmOverloads constructor (context: Context, attributeSet: AttributeSet): LinearLayout(context, attributeSet) {

    // 0: download icon, 1: progress indicator, 2: downloaded icon
    var status = 0
        set(value) {
            // Setting the same value again does nothing; any value other than 0, 1 or 2 leaves
            // every child hidden after the refresh.
            if (field != value) {
                field = value

                showAppropriateSubview()
            }
        }

    val circularProgressBar = ProgressBar(context)
    val downloadImageView   = ImageView(context)
    val downloadedImageView = ImageView(context)

    init {
        // A missing icon attribute yields resource id 0.
        val attributes = context.theme.obtainStyledAttributes(attributeSet, R.styleable.DownloadButton, 0, 0)
        val downloadIcon = attributes.getResourceId(R.styleable.DownloadButton_download_icon, 0)
        val downloadedIcon = attributes.getResourceId(R.styleable.DownloadButton_downloaded_icon, 0)

        // width and height are still 0 while the view is being constructed, so these params start
        // at zero size; the layout helpers overwrite them in onLayout once real bounds exist.
        addView(circularProgressBar, LayoutParams(this.width, this.height))
        circularProgressBar.isIndeterminate = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circularProgressBar.indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
        }

        addView(downloadImageView, LayoutParams(this.width, this.height))
        downloadImageView.setImageResource(downloadIcon)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            downloadImageView.imageTintList = ColorStateList.valueOf(Color.WHITE)
        }

        addView(downloadedImageView, LayoutParams(this.width, this.height))
        downloadedImageView.setImageResource(downloadedIcon)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            downloadedImageView.imageTintList = ColorStateList.valueOf(Color.WHITE)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Children are resized only when this view's bounds change; with unchanged bounds they
        // keep their earlier size.
        if (changed) {
            layoutProgress()
            layoutDownloadImage()
            layoutDownloadedImage()

            showAppropriateSubview()
        }
    }

    /**
     * Hiding all three first guarantees at most one visible child, so switching from any status to
     * another never shows two.
     */
    fun showAppropriateSubview() {
        circularProgressBar.visibility = View.GONE
        downloadImageView.visibility = View.GONE
        downloadedImageView.visibility = View.GONE

        when (status) {
            0 -> {
                downloadImageView.visibility = View.VISIBLE
            }
            1 -> {
                circularProgressBar.visibility = View.VISIBLE
            }
            2 -> {
                downloadedImageView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Gives the spinner this view's full width and height and places it at the top-left, so all
     * three children occupy the same rectangle.
     */
    fun layoutProgress() {
        circularProgressBar.layoutParams.width = width
        circularProgressBar.layoutParams.height = height
        circularProgressBar.measure(width, height)
        circularProgressBar.layout(0, 0, width, height)
        circularProgressBar.invalidate()
    }

    /**
     * Same sizing and placement as layoutProgress, for the download icon.
     */
    fun layoutDownloadImage() {
        downloadImageView.layoutParams.width = width
        downloadImageView.layoutParams.height = height
        downloadImageView.measure(width, height)
        downloadImageView.layout(0, 0, width, height)
        downloadImageView.invalidate()
    }

    /**
     * Same sizing and placement as layoutProgress, for the downloaded icon.
     */
    fun layoutDownloadedImage() {
        downloadedImageView.layoutParams.width = width
        downloadedImageView.layoutParams.height = height
        downloadedImageView.measure(width, height)
        downloadedImageView.layout(0, 0, width, height)
        downloadedImageView.invalidate()
    }

}
