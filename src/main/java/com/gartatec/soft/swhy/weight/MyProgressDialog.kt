/*
 * Dialog that shows a progress bar, using MyDialogStyle unless another theme is given.
 */
package com.gartatec.soft.swhy.weight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ProgressBar
import androidx.annotation.StyleRes
import com.gartatec.soft.swhy.R

/**
 * 有loading的Dialog
 */
class MyProgressDialog(
    context: Context,
    @StyleRes themeResId: Int = R.style.MyDialogStyle
) : Dialog(context, themeResId) {

    /**
     * Stays null until onCreate inflates the layout.
     */
    private var pb: ProgressBar? = null

    fun setProgress(progress: Int) {
        // Calls made before the dialog is created change nothing, because pb is still null.
        pb?.progress = progress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_my_progress_dialog, null)
        pb = view.findViewById(R.id.item_pb)
        // With max set to 100, progress works as a percentage, so 50 fills half the bar.
        pb?.max = 100
        setContentView(view)
    }
}
