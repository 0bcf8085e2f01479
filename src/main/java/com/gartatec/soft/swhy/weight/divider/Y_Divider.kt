package com.gartatec.soft.swhy.weight.divider

/**
 * 一个条目右边和下边的分割线
 */
class Y_Divider(val rightSideLine: Y_SideLine?, val bottomSideLine: Y_SideLine?)

/**
 * 一条边线：颜色、宽度(dp)、两端留白(dp)
 */
class Y_SideLine(val isHave: Boolean, val color: Int, val widthDp: Float, val startPaddingDp: Float, val endPaddingDp: Float)
