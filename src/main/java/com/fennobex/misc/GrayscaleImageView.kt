/*
 * Shows its image desaturated unless highlighted is true, which removes the filter to restore full
 * color; construction starts in grayscale.
 */
package com.fennobex.misc

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet

class GrayscaleImageView: EfficientImageView {

    var highlighted = false
        set(value) {
            field = value
            if (value) {
                resetFilter()
            } else {
                applyFilter()
            }
        }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        applyFilter()
    }

    private fun applyFilter() {
        val matrix: ColorMatrix = ColorMatrix()
        // Saturation 0 turns every pixel into a shade of gray.
        matrix.setSaturation(0F)
        colorFilter = ColorMatrixColorFilter(matrix)
    }

    private fun resetFilter() {
        colorFilter = null
    }
}
