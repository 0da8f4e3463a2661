/*
 * An image view that reads a boolean blurImage attribute from its XML layout into a public flag.
 * The flag is false when the attribute is absent and is only stored here.
 */
package com.fennobex.mediaDetail.custom

import android.content.Context
import android.util.AttributeSet
import com.fennobex.mediaDetail.R

class BlurredImageView(context: Context, private val attrs: AttributeSet?) :
    androidx.appcompat.widget.AppCompatImageView(context, attrs) {
    var blurImage:Boolean = false

    init {
        val styledAttributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.BlurredImageView,
            0, 0
        )

        this.blurImage = styledAttributes.getBoolean(R.styleable.BlurredImageView_blurImage, false)
        // This returns the TypedArray to the system pool, so it must not be read afterwards.
        styledAttributes.recycle()
    }
}
