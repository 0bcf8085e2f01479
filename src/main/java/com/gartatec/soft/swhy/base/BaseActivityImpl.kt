/*
 * Supplies a top resource id of 0 to BaseActivity.
 */
package com.gartatec.soft.swhy.base

import com.custom.baselib.base.BaseActivity

abstract class BaseActivityImpl :BaseActivity() {
    override fun getTopResId(): Int {
        return 0
    }
}
