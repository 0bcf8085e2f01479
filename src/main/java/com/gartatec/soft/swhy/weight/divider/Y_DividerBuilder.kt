/*
 * Fluent builder for a Y_Divider. Each setter wraps its arguments in a Y_SideLine and returns the
 * builder, and create packs the current lines. A side that was never set stays null, which the
 * decoration treats like isHave false. Setting a side twice keeps the last values.
 */
package com.gartatec.soft.swhy.weight.divider

import androidx.annotation.ColorInt

class Y_DividerBuilder {

    private var rightSideLine: Y_SideLine? = null
    private var bottomSideLine: Y_SideLine? = null

    fun setRightSideLine(isHave: Boolean, @ColorInt color: Int, widthDp: Float, startPaddingDp: Float, endPaddingDp: Float): Y_DividerBuilder {
        rightSideLine = Y_SideLine(isHave, color, widthDp, startPaddingDp, endPaddingDp)
        return this
    }

    fun setBottomSideLine(isHave: Boolean, @ColorInt color: Int, widthDp: Float, startPaddingDp: Float, endPaddingDp: Float): Y_DividerBuilder {
        bottomSideLine = Y_SideLine(isHave, color, widthDp, startPaddingDp, endPaddingDp)
        return this
    }

    fun create(): Y_Divider {
        return Y_Divider(rightSideLine, bottomSideLine)
    }
}
