/*
 * Countdown timer that forwards its tick and finish callbacks to lambdas set from outside, so
 * callers need no subclass.
 */
package com.gartatec.soft.swhy.weight

import android.os.CountDownTimer

class TimeCount(millis: Long, countDownInterval: Long) : CountDownTimer(millis, countDownInterval) {

    /**
     * Both listeners are lateinit, so each must be set before start(); a callback that reads an
     * unset one throws.
     */
    private lateinit var tickListener:(Long) -> Unit
    private lateinit var finishListener:()->Unit

    /**
     * 代替onTick
     */
    fun setTickListener(listener:(Long)->Unit){
        tickListener = listener
    }

    /**
     * 代替onFinish
     */
    fun setFinishListener(listener: () -> Unit){
        finishListener = listener
    }

    override fun onFinish() {
        finishListener.invoke()
    }

    override fun onTick(millisUntilFinished: Long) {
        // millisUntilFinished is passed on unchanged; with 60000 and 1000, ticks arrive about once
        // per second.
        tickListener.invoke(millisUntilFinished)
    }
}
