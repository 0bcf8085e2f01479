/*
 * Sets status bar flags on a Window so content draws beneath the bar and the icons are dark or
 * light, with fallbacks for older API levels.
 */
package com.custom.baselib.utils

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * 状态栏设置
 */
object WindowsUtil {

    /**
     * 透明状态栏，内容画到状态栏下面
     */
    fun setTranslucentStatus(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Assigning systemUiVisibility replaces every earlier flag, so each setter here
            // restates the layout flags it needs. Leaving out LIGHT_STATUS_BAR, as the tint setter
            // does, turns the icons light again.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // statusBarColor takes effect only with this flag set and FLAG_TRANSLUCENT_STATUS
            // cleared, which is why the clear above is needed.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 深色状态栏图标；API 23 以下用 preMColor 作状态栏颜色
     */
    fun setStatueBarIconDark(window: Window, preMColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Before API 23 the icons cannot be darkened, so the bar gets preMColor instead. The
            // color shows only if setTranslucentStatus has already set the bar-background flag.
            window.statusBarColor = preMColor
        }
    }

    /**
     * 浅色（白色）状态栏图标
     */
    fun setStatueBarIconTint(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}
