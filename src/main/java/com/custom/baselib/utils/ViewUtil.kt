/*
 * Plays a single half-second rotation of a view about its own center, with constant speed, and
 * keeps the view at the final angle.
 */
package com.custom.baselib.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

object ViewUtil {
    fun startAnimation(view: View, fromDegrees: Float, toDegrees: Float) {
        // A pivot of 0.5 relative to self is the view's center; for example, 0 to 180 flips the
        // view in place.
        val rotateAnimation =
            RotateAnimation(
                fromDegrees,
                toDegrees,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
        rotateAnimation.interpolator = LinearInterpolator() //为了转快慢一致
        rotateAnimation.duration = 500
        rotateAnimation.repeatCount = 0
        // fillAfter keeps the view drawn at toDegrees after the animation ends, though its layout
        // bounds do not rotate.
        rotateAnimation.fillAfter = true //保持动画
        rotateAnimation.startOffset = 0
        view.startAnimation(rotateAnimation)
    }
}
