/*
 * Shows a play/pause toggle by sweeping a Lottie animation over the first half of its timeline:
 * setIsPlaying stores the new state and calls render only when the state actually changes, and
 * render animates progress from 0 to 0.5 when playing or from 0.5 back to 0 when not.
 */
package com.fennobex.player.moviePlayer.controls.customComponents

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

class AnimatedPlayButton(context: Context, attrs: AttributeSet) : LottieAnimationView(context, attrs) {

    private var isPlaying: Boolean = false

    fun setIsPlaying(newValue: Boolean) {
        if (isPlaying != newValue) {
            isPlaying = newValue
            render()
        }
    }

    fun render() {
        val startProgress = if (isPlaying) .0f else .5f
        val progressEnd = if (isPlaying) .5f else .0f
        // Snaps to the start frame before the animator's first update arrives.
        this.progress = startProgress
        val animator = ValueAnimator.ofFloat(startProgress, progressEnd)
        animator.addUpdateListener { animation -> this.progress = animation.animatedValue as Float }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            // Leaves the view on the target frame once the sweep finishes.
            override fun onAnimationEnd(animation: Animator) { this@AnimatedPlayButton.progress = progressEnd }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animator.start()
    }
}
