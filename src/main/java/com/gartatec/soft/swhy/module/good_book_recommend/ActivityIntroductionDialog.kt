/*
 * Shows an introduction dialog with a horizontal purple-to-blue gradient painted across its title,
 * and body text that the caller supplies through setContent; touching outside it does not cancel
 * it.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.widget.TextView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.common.singleClick

class ActivityIntroductionDialog(context: Context) : Dialog(context, R.style.MyDialogStyle) {

    /**
     * Stays null until onCreate runs, which Dialog does on the first show, so a setContent call
     * made before show() is silently dropped.
     */
    private var tvContent: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_introduction_dialog)
        setCanceledOnTouchOutside(false)
        tvContent = findViewById(R.id.tv_content)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        //设计渐变色
        val colors = intArrayOf(Color.parseColor("#BE7EF1"), Color.parseColor("#5B60F9"))
        val positions = floatArrayOf(0.0f, 1.0f)
        // The gradient spans textSize times character count, e.g. 40px text with 5 characters
        // gives 200px, and CLAMP repeats the end colours beyond that width.
        val shader =
            LinearGradient(
                0f,
                0f,
                tvTitle.paint.textSize * tvTitle.text.length,
                0f,
                colors,
                positions,
                Shader.TileMode.CLAMP
            )
        tvTitle.paint.shader = shader
        tvTitle.invalidate()
        findViewById<TextView>(R.id.tv_confirm).singleClick(800) { dismiss() }
    }

    fun setContent(content: String) {
        tvContent?.text = content
    }

}
