/*
 * Fragment counterpart of the placeholder screen: it only supplies the wait layout, and every hook
 * is empty.
 */
package com.gartatec.soft.swhy.ui.fragment

import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseFragmentImpl

class WaitFragment : BaseFragmentImpl() {
    override fun getContentRes() = R.layout.layout_wait

    override fun init() {
    }

    override fun initData() {
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }
}
