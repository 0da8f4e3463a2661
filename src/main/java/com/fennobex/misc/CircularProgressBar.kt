/*
 * A custom view that draws a circular progress ring: a faded full circle as the track, then a
 * clockwise arc from twelve o'clock whose sweep is progress scaled between min and max. The paints
 * and bounding rectangle are built once in the constructor and reused, and the color and
 * stroke-width setters update those paints and redraw. onMeasure forces a square and insets the
 * rectangle so the stroke fits inside. setProgressWithAnimation animates the progress property
 * through its setter.
 */
package com.fennobex.misc

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

class CircularProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 starts the arc at the top.
     */
    private val startAngle = -90
    /**
     * The value is not clamped; onDraw computes the sweep directly from it.
     */
    var progress:Float = 0F
        set(value) {
            field = value
            invalidate()
        }
    var strokeWidth:Float = 4F
        set(value) {
            field = value
            this.backgroundPaint!!.setStrokeWidth(value)
            this.foregroundPaint!!.setStrokeWidth(value)
            invalidate()
            // requestLayout makes onMeasure rebuild the rectangle with the new half-stroke inset.
            requestLayout()
        }
    var min:Float = 0F
        set(value) {
            field = value
            invalidate()
        }
    /**
     * min and max must differ, because onDraw divides by their difference.
     */
    var max:Float = 1F
        set(value) {
            field = value
            invalidate()
        }
    var color:Int = Color.DKGRAY
        set(value) {
            field = value
            // The track uses the same color at 30% of its alpha, so an alpha of 200 becomes 60.
            this.backgroundPaint!!.color = this.adjustAlpha(value, 0.3F)
            this.foregroundPaint!!.color = value
            invalidate()
            requestLayout()
        }

    // Caches
    private var rectF:RectF? = null
    private var backgroundPaint: Paint? = null
    private var foregroundPaint: Paint? = null

    /**
     * Scales each RGB channel by factor, caps it at 255 and keeps the alpha. A factor above 1
     * lightens the color; for example, red 200 times 1.2 gives 240.
     */
    fun lightenColor(color:Int, factor:Float): Int {
        val red = (Color.red(color) *factor)
        val green = (Color.green(color) * factor)
        val blue = (Color.blue(color) * factor)
        return Color.argb(
            Color.alpha(color),
            Math.min(255, red.toInt()),
            Math.min(255, green.toInt()),
            Math.min(255, blue.toInt())
        )
    }

    /**
     * Creates the cached rectangle and both paints. The setters dereference the paints, so this
     * must run before any of them.
     */
    private fun init(context: Context) {
        this.rectF = RectF()

        this.backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.backgroundPaint!!.color = adjustAlpha(this.color, 0.3F)
        this.backgroundPaint!!.style = Paint.Style.STROKE;
        this.backgroundPaint!!.strokeWidth = this.strokeWidth

        this.foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.foregroundPaint!!.color = this.color
        this.foregroundPaint!!.style = Paint.Style.STROKE
        this.foregroundPaint!!.strokeWidth = this.strokeWidth
    }

    init {
        this.init(context)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)



        canvas.drawOval(this.rectF!!, this.backgroundPaint!!)

        // Sweep grows with progress over the range from min to max, e.g. progress 0.25 with min 0
        // and max 1 gives 90 degrees.
        val angle = 360 * (this.progress - this.min) / (this.max - this.min)

        canvas.drawArc(this.rectF!!, this.startAngle.toFloat(), angle, false, this.foregroundPaint!!)


    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = getDefaultSize(this.suggestedMinimumHeight, heightMeasureSpec)
        val width = getDefaultSize(this.suggestedMinimumWidth, widthMeasureSpec)
        // Taking the smaller side as both width and height keeps the ring circular.
        val min = Math.min(width, height) // Select minimum size of height and width
        this.setMeasuredDimension(min, min)

        // The rectangle is inset by half the stroke because strokes are centered on the path. For
        // example, a size of 100 with a stroke of 4 gives a rectangle from 2 to 98.
        this.rectF!!.set(0F + strokeWidth / 2, 0F + strokeWidth /2, min - strokeWidth / 2, min - strokeWidth / 2)
    }

    fun adjustAlpha(color: Int, factor: Float): Int {
        // The scaled alpha is rounded to the nearest integer.
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    fun setProgressWithAnimation(progress:Float) {
        // ObjectAnimator calls setProgress through the "progress" name. It animates from the
        // current value to the target over 1.5 seconds, slowing toward the end, and each step
        // redraws through the setter.
        val animator = ObjectAnimator.ofFloat(this, "progress", progress)
        animator.duration = 1500
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }
}
