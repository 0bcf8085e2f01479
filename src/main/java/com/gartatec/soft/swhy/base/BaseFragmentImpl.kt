/*
 * Supplies a top resource id of 0 to BaseFragment.
 */
package com.gartatec.soft.swhy.base

import com.custom.baselib.base.BaseFragment

abstract class BaseFragmentImpl:BaseFragment() {
    override fun getTopResId(): Int {
        return 0
    }
}
