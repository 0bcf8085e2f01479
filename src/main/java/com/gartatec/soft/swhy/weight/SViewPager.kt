/*
 * ViewPager whose swipe paging depends on canScroll. When it is false, both touch callbacks return
 * false, so the pager neither intercepts nor consumes gestures.
 */
package com.gartatec.soft.swhy.weight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * Starts false, and no member here changes it.
     */
    private var canScroll = false// 是否允许滚动

    /**
     * 拦截触摸事件
     *
     * @return true拦截该事件，false则不拦截
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) =
            if (canScroll) {
                // An IllegalArgumentException from the base handling is printed and treated as not
                // intercepting, rather than crashing.
                try {
                    super.onInterceptTouchEvent(ev)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    false
                }
            } else {
                //禁止滑动，不拦截该事件
                false
            }


    /**
     * 触摸事件
     */
    override fun onTouchEvent(ev: MotionEvent?) = if (canScroll) {
        // Returning false ignores the touch, so a swipe never moves the page.
        super.onTouchEvent(ev)
    } else false
}
