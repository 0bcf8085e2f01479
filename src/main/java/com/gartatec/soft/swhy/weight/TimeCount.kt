package com.gartatec.soft.swhy.weight

import android.os.CountDownTimer

class TimeCount(millis: Long, countDownInterval: Long) : CountDownTimer(millis, countDownInterval) {

    /**
     * Both listeners must be set before start(); otherwise the first tick or finish throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onTick:(Long) -> Unit
    private lateinit var finish:()->Unit

    /**
     * 代替onTick
     */
    fun setTickListener(listener:(Long)->Unit){
        onTick = listener
    }

    /**
     * 代替onFinish
     */
    fun setFinishListener(listener: () -> Unit){
        finish = listener
    }

    override fun onFinish() {
        finish.invoke()
    }

    override fun onTick(millisUntilFinished: Long) {
        onTick.invoke(millisUntilFinished)
    }
}
