/*
 * RecyclerView decoration that asks the subclass for each item's divider, reserves space on the
 * item's right and bottom for the lines present, and paints them as filled rectangles there.
 * getItemOffsets and onDraw use the same layout position and dp widths, so the painted lines fill
 * the reserved gap.
 */
package com.gartatec.soft.swhy.weight.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.utils.DensityUtil

/**
 * 按条目位置画右边和下边的分割线，子类给出每个位置的 Y_Divider
 */
abstract class Y_DividerItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    abstract fun getDivider(itemPosition: Int): Y_Divider?

    private fun px(dp: Float): Int = DensityUtil.dp2px(context, dp)

    /**
     * A null line, or one with isHave false, takes no space.
     */
    private fun width(line: Y_SideLine?): Int = if (line != null && line.isHave) px(line.widthDp) else 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A null divider leaves outRect at zero, because RecyclerView clears it before each call.
        val divider = getDivider((view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition) ?: return
        outRect.set(0, 0, width(divider.rightSideLine), width(divider.bottomSideLine))
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val divider = getDivider((child.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition) ?: continue
            val lp = child.layoutParams as RecyclerView.LayoutParams
            divider.rightSideLine?.takeIf { it.isHave }?.let {
                val left = child.right + lp.rightMargin
                draw(c, it, left, child.top - lp.topMargin + px(it.startPaddingDp), left + px(it.widthDp), child.bottom + lp.bottomMargin - px(it.endPaddingDp))
            }
            divider.bottomSideLine?.takeIf { it.isHave }?.let {
                val top = child.bottom + lp.bottomMargin
                // The bottom line extends past the item's right edge by the right line's width,
                // filling the corner between them. For example, with a 2 px right line, no padding
                // and an item spanning 0..100, the bottom line runs from 0 to 102.
                draw(c, it, child.left - lp.leftMargin + px(it.startPaddingDp), top, child.right + lp.rightMargin + width(divider.rightSideLine) - px(it.endPaddingDp), top + px(it.widthDp))
            }
        }
    }

    private fun draw(c: Canvas, line: Y_SideLine, left: Int, top: Int, right: Int, bottom: Int) {
        // The shared paint takes each line's color just before that line is drawn.
        paint.color = line.color
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
    }
}
