/*
 * Decodes an image from bytes at a reduced sample size, then shrinks it further so it is no larger
 * than needed to cover the view. setImageByteArray first reads only the bounds and picks a
 * power-of-two subsampling ratio from the view's current size, unless one is already set. It then
 * decodes at that ratio and, when the view is smaller in both dimensions, scales the bitmap down
 * before showing it.
 */
package com.fennobex.misc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView

open class EfficientImageView: ImageView {

    /**
     * Once set by the layout attribute, by an argument or by the first automatic calculation, this
     * ratio is reused by every later decode.
     */
    var subsamplingRatio: Int? = null

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        // Reads an attribute named subsamplingRatio with no namespace; 0 or a negative value keeps
        // automatic selection.
        val ratio = attrs?.getAttributeIntValue(null, "subsamplingRatio", 0) ?: 0
        if (ratio > 0) {
            subsamplingRatio = ratio
        }
    }

    fun setImageByteArray(byteArray: ByteArray, subsamplingRatio: Int? = null) {

        if (subsamplingRatio != null) {
            this.subsamplingRatio = subsamplingRatio
        }

        val preDecodedSize = imageSizeFromByteArray(byteArray)

        // If the view has no size yet, this stores 1 and later images are also decoded at full
        // resolution.
        if (this.subsamplingRatio == null) {
            this.subsamplingRatio = calculateUndersamplingRatioFromSize(preDecodedSize)
        }

        val decodingOptions = BitmapFactory.Options()
        decodingOptions.inSampleSize = this.subsamplingRatio!!
        var decodedImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, decodingOptions)

        val decodedWidth = preDecodedSize.width / this.subsamplingRatio!!
        val decodedHeight = preDecodedSize.height / this.subsamplingRatio!!

        // Scaling happens only when the view is smaller than the subsampled image in both
        // dimensions, so the bitmap is never enlarged. It keeps the image's aspect ratio and still
        // covers the view.
        if (width > 0 && height > 0 && width < decodedWidth && height < decodedHeight) {
            // Example: a 2000x1500 image in a 400x300 view gets ratio 4 and decodes to 500x375;
            // scale is max(0.8, 0.8) = 0.8, giving 400x300.
            val scale = Math.max(width.toFloat() / decodedWidth, height.toFloat() / decodedHeight)
            val scaledBitmap = Bitmap.createScaledBitmap(decodedImage, Math.round(decodedWidth * scale), Math.round(decodedHeight * scale), false)
            decodedImage.recycle()
            decodedImage = scaledBitmap
        }

        setImageBitmap(decodedImage)
    }

    private fun calculateUndersamplingRatioFromSize(imageSize: ImageSize): Int {
        val width = width
        val height = height
        var ratio = 1
        val trackBiggerDimension = imageSize.width > width || imageSize.height > height
        if (width != 0 && height != 0 && trackBiggerDimension) {
            val halfWidth = imageSize.width / 2
            val halfHeight = imageSize.height / 2
            // Doubles while half the image, divided by the current ratio, still reaches the view
            // in both dimensions; for 2000x1500 in 400x300 it goes 1, 2, 4 and stops because
            // 1000/4 = 250 is below 400.
            while (halfWidth/ratio >= width && halfHeight/ratio >= height) {
                ratio *= 2
            }
        }
        return ratio
    }

    private fun imageSizeFromByteArray(byteArray: ByteArray): ImageSize {
        val optionsForDecodingSize = BitmapFactory.Options()
        optionsForDecodingSize.inJustDecodeBounds = true
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel data is
        // allocated.
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, optionsForDecodingSize)

        return ImageSize(optionsForDecodingSize.outWidth, optionsForDecodingSize.outHeight)
    }

    class ImageSize(val width: Int, val height: Int) {}

}
