/*
 * A Picasso transformation that returns a blurred copy of each loaded bitmap using RenderScript's
 * intrinsic Gaussian blur. It creates a RenderScript context and its allocations for every call
 * and destroys them before returning.
 */
package com.fennobex.mediaDetail.custom

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.squareup.picasso.Transformation

class BlurTransform(context:Context): Transformation {
    val context: Context = context

    override fun key(): String {
        // Picasso uses this key to tell transformed results apart in its cache, so changing the
        // radius below without changing the key could reuse old blurred images.
        return "blurred"
    }
    override fun transform(source: Bitmap?): Bitmap {
        val blurred = Bitmap.createBitmap(source!!)
        val rs = RenderScript.create(this.context)
        val input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT)
        val output = Allocation.createTyped(rs, input.type)
        // U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
        val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        script.setInput(input)
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        script.setRadius(20F)
        script.forEach(output)
        output.copyTo(blurred)
        // Frees the native RenderScript objects made for this image.
        script.destroy()
        output.destroy()
        input.destroy()
        rs.destroy()
        return blurred
    }

}
