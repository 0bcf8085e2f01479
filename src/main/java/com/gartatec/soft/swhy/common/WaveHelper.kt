/*
 * Animates a WaveView. init starts an endless horizontal shift and a slowly swelling amplitude,
 * and updateLevel eases the water level to a new ratio. Every animator is kept in one list so
 * cancel can stop them all.
 */
package com.gartatec.soft.swhy.common

import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.gelitenight.waveview.library.WaveView

/**
 * 驱动水波球：水平移动与振幅的动画在创建时开始，水位由 updateLevel 设置（0~1）
 */
class WaveHelper(private val waveView: WaveView) {

    private val animators = ArrayList<ValueAnimator>()

    init {
        waveView.setShowWave(true)
        waveView.setWaterLevelRatio(0f)
        // The wave shifts one full cycle per second without end, while the amplitude swings from
        // 0.02 to 0.05 and back every 5 seconds.
        val shift = ValueAnimator.ofFloat(0f, 1f)
        shift.repeatCount = ValueAnimator.INFINITE
        shift.duration = 1000
        shift.interpolator = LinearInterpolator()
        shift.addUpdateListener { waveView.setWaveShiftRatio(it.animatedValue as Float) }
        animators.add(shift)
        val amplitude = ValueAnimator.ofFloat(0.02f, 0.05f)
        amplitude.repeatCount = ValueAnimator.INFINITE
        amplitude.repeatMode = ValueAnimator.REVERSE
        amplitude.duration = 5000
        amplitude.interpolator = LinearInterpolator()
        amplitude.addUpdateListener { waveView.setAmplitudeRatio(it.animatedValue as Float) }
        animators.add(amplitude)
        animators.forEach { it.start() }
    }

    /**
     * 水位 0~1
     */
    fun updateLevel(level: Float) {
        // Starts from the level shown now, so a call made during an earlier level animation
        // continues from wherever that one has reached.
        val from = waveView.waterLevelRatio
        val anim = ValueAnimator.ofFloat(from, level)
        anim.duration = 1000
        anim.interpolator = DecelerateInterpolator()
        anim.addUpdateListener { waveView.setWaterLevelRatio(it.animatedValue as Float) }
        animators.add(anim)
        anim.start()
    }

    fun cancel() {
        animators.forEach { it.cancel() }
        // Nothing here restarts the shift and amplitude animations after this, though updateLevel
        // can still add new animators.
        animators.clear()
    }
}
