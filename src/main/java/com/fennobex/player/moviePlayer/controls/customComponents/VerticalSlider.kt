/*
 * Draws a vertical slider whose value runs from 0 at the bottom to 1 at the top, built entirely in
 * code from five child views. The init block adds two spacers, a grey track, a coloured fill and a
 * thumb image, then constrains them so the track and fill sit between the spacers. Dragging the
 * thumb turns finger movement into a change of value. Every change of value, and every layout
 * pass, calls renderValue, which re-applies constraint margins to shorten the fill and raise the
 * thumb.
 */
package com.fennobex.player.moviePlayer.controls.customComponents

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fennobex.player.R

class VerticalSlider(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    /**
     * The touch handler keeps this between 0 and 1; the setter itself does not clamp. It notifies
     * onValueChange before it re-renders.
     */
    var value: Float = 0.0f
        set(newValue) {
            field = newValue
            onValueChange?.invoke(newValue)
            renderValue()
        }

    var onValueChange: ((Float) -> Unit)? = null
    private var topSpacer: ViewGroup? = null
    private var bottomSpacer: ViewGroup? = null
    private var background: ViewGroup? = null
    private var fill: ViewGroup? = null
    private var thumb: ImageView? = null
    /**
     * Raw Y of the last touch event in the current drag, or null when no drag is in progress.
     */
    private var _initialY: Float? = null

    init {
        val thumbId: Int
        val trackColorId: Int
        // A missing attribute resolves to resource id 0.
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.VerticalSlider,
            0, 0)
            .apply {
                thumbId = getResourceId(R.styleable.VerticalSlider_thumb_image,0)
                trackColorId = getResourceId(R.styleable.VerticalSlider_track_color,0)
                recycle()
            }
        // Each child gets a generated id because ConstraintSet refers to views only by id.
        val topSpacer = LinearLayout(context).apply {
            this.id = View.generateViewId()
            this@VerticalSlider.addView(this)
        }
        val bottomSpacer = LinearLayout(context).apply {
            this.id = View.generateViewId()
            this@VerticalSlider.addView(this)
        }
        val background = LinearLayout(context).apply {
            this.setBackgroundColor(Color.GRAY)
            this.id = View.generateViewId()
            this@VerticalSlider.addView(this)
        }
        val fill = LinearLayout(context).apply {
            this.setBackgroundColor(this@VerticalSlider.context.resources.getColor(trackColorId))
            this.id = View.generateViewId()
            this@VerticalSlider.addView(this)
        }
        val thumb = ImageView(context).apply {
            this.setImageResource(thumbId)
            this.id = View.generateViewId()
            this@VerticalSlider.addView(this)
            // The thumb handles its own touches, so a drag must start on the thumb image.
            this.setOnTouchListener { _, motionEvent ->
                when(motionEvent.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN ->
                        _initialY = motionEvent.rawY
                    MotionEvent.ACTION_MOVE -> {
                        // Negated because screen Y grows downward, so moving up gives a positive
                        // diff.
                        val diff = (motionEvent.rawY - _initialY!!) * -1
                        // Scales pixels to value units by the track height: with a 200 px track,
                        // moving up 20 px gives 0.1, so 0.5 becomes 0.6.
                        val diffRatio = diff / background.height
                        // Clamps to the 0 to 1 range instead of adding a step that would
                        // overshoot.
                        if (this@VerticalSlider.value + diffRatio > 1.0f)
                            this@VerticalSlider.value = 1.0f
                        else if (this@VerticalSlider.value + diffRatio < 0.0f)
                            this@VerticalSlider.value = 0.0f
                        else
                            this@VerticalSlider.value += diffRatio
                        // Resets the baseline so each move event adds only the movement since the
                        // previous one.
                        _initialY = motionEvent.rawY
                    }
                    MotionEvent.ACTION_UP ->
                        _initialY = null
                }
                // Consuming ACTION_DOWN is what lets the later MOVE and UP events of the gesture
                // reach this listener.
                return@setOnTouchListener true
            }
        }
        this.topSpacer = topSpacer
        this.bottomSpacer = bottomSpacer
        this.background = background
        this.fill = fill
        this.thumb = thumb
        val constraint = ConstraintSet()
        // Each spacer has a 2:1 dimension ratio and is pinned to the top or bottom edge. The track
        // and fill fill the space between the two spacers.
        constraint.setDimensionRatio(topSpacer.id, "2:1")
        constraint.connect(topSpacer.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP)
        constraint.connect(topSpacer.id, ConstraintSet.START, this.id, ConstraintSet.START)
        constraint.connect(topSpacer.id, ConstraintSet.END, this.id, ConstraintSet.END)
        constraint.setDimensionRatio(bottomSpacer.id, "2:1")
        constraint.connect(bottomSpacer.id, ConstraintSet.BOTTOM, this.id, ConstraintSet.BOTTOM)
        constraint.connect(bottomSpacer.id, ConstraintSet.START, this.id, ConstraintSet.START)
        constraint.connect(bottomSpacer.id, ConstraintSet.END, this.id, ConstraintSet.END)
        // The track and the fill are both 8 px wide and centred horizontally.
        constraint.constrainWidth(background.id, 8)
        constraint.connect(background.id, ConstraintSet.TOP, topSpacer.id, ConstraintSet.BOTTOM)
        constraint.connect(background.id, ConstraintSet.BOTTOM, bottomSpacer.id, ConstraintSet.TOP)
        constraint.connect(background.id, ConstraintSet.START, this.id, ConstraintSet.START)
        constraint.connect(background.id, ConstraintSet.END, this.id, ConstraintSet.END)
        constraint.constrainWidth(fill.id, 8)
        constraint.connect(fill.id, ConstraintSet.TOP, topSpacer.id, ConstraintSet.BOTTOM)
        constraint.connect(fill.id, ConstraintSet.BOTTOM, bottomSpacer.id, ConstraintSet.TOP)
        constraint.connect(fill.id, ConstraintSet.START, this.id, ConstraintSet.START)
        constraint.connect(fill.id, ConstraintSet.END, this.id, ConstraintSet.END)
        // The thumb is square and starts flush with the bottom spacer's bottom edge. renderValue
        // lifts it with a bottom margin.
        constraint.setDimensionRatio(thumb.id, "1:1")
        constraint.connect(thumb.id, ConstraintSet.BOTTOM, bottomSpacer.id, ConstraintSet.BOTTOM)
        constraint.connect(thumb.id, ConstraintSet.START, this.id, ConstraintSet.START)
        constraint.connect(thumb.id, ConstraintSet.END, this.id, ConstraintSet.END)
        constraint.applyTo(this)
    }

    /**
     * Child heights are known only after layout, so the value is rendered again here.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        renderValue()
    }

    private fun renderValue() {
        // The fields are set only near the end of init, so this returns early until every child
        // exists.
        val topSpacer = this.topSpacer ?: return
        val bottomSpacer = this.bottomSpacer ?: return
        val background = this.background ?: return
        val fill = this.fill ?: return
        val thumb = this.thumb ?: return
        val bgHeight = background.height
        val constraint = ConstraintSet()
        constraint.clone(this)
        // With a 200 px track and a value of 0.25, the fill's top margin is 150, leaving 50 px of
        // fill. The thumb's bottom margin is 50.
        val fillMargin = bgHeight - (bgHeight * value).toInt()
        constraint.connect(fill.id, ConstraintSet.TOP, topSpacer.id, ConstraintSet.BOTTOM, fillMargin)
        val thumbMargin = (bgHeight * value).toInt()
        constraint.connect(thumb.id, ConstraintSet.BOTTOM, bottomSpacer.id, ConstraintSet.BOTTOM, thumbMargin)
        constraint.applyTo(this)
    }
}
