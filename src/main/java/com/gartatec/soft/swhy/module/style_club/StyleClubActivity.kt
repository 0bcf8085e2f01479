/*
 * Builds a two-tab screen whose tabs each hold a StyleClubFragment for a different type value.
 * initData fills two parallel lists, tab titles and fragments, and init then binds both to the
 * indicator and the ViewPager. Because init reads those lateinit lists, initData must already have
 * run.
 */
package com.gartatec.soft.swhy.module.style_club

import androidx.fragment.app.Fragment
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.MyPagerAdapter
import com.gartatec.soft.swhy.common.MyUtils
import kotlinx.android.synthetic.main.layout_style_club.*

/**
 * 文体社团首页
 */
class StyleClubActivity : BaseActivityImpl() {

    private lateinit var titles: ArrayList<String>
    private lateinit var fragments: ArrayList<Fragment>


    override fun isShowBack() = true

    override fun getContentRes() = R.layout.layout_style_club

    override fun initData() {
//        初始化标题
        titles = ArrayList()
        titles.add("公司")
        titles.add("基层")
        //初始化Fragment
        fragments = ArrayList()
        // Fragment order must match titles: tab 0 ("公司") gets type "1", and tab 1 ("基层") gets type
        // "2".
        fragments.add(StyleClubFragment.newInstance("1"))
        fragments.add(StyleClubFragment.newInstance("2"))
    }

    override fun init() {
        setTitle("文体社团")
        MyUtils.initIndicator(
            this@StyleClubActivity,
            ghdt_indicator,
            ghdt_vp,
            titles,
            "#999999",
            "#333333",
            true
        )
//        viewpager绑定adapter
        ghdt_vp.adapter = MyPagerAdapter(supportFragmentManager, fragments)
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        ghdt_vp.offscreenPageLimit = 2
    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }
}
