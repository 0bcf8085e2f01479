/*
 * Converts between dp and pixels and reads screen size and density from Android display metrics.
 */
package com.custom.baselib.utils

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

object DensityUtil {
    /**
     * applyDimension multiplies by density and toInt truncates, so 3.5 dp at density 3 gives 10.5
     * px and returns 10.
     */
    fun dp2px(ctx: Context, dpValue: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpValue,
            ctx.resources.displayMetrics
        ).toInt()
    }

    fun px2Dp(ctx: Context, pxValue: Float): Float {
        return pxValue / ctx.resources.displayMetrics.density
    }

    fun getScreenHeight(ctx: Context): Int {
        return ctx.resources.displayMetrics.heightPixels
    }

    fun getDensity(ctx: Context): Float {
        return ctx.resources.displayMetrics.density
    }

    /**
     * Width is read from the default display through WindowManager, while height is read from the
     * context's resources, so the two come from different metrics sources.
     */
    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }
}
