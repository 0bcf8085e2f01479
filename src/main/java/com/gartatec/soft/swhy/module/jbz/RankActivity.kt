/*
 * Hosts two ranking tabs in a view pager: a personal fragment and a team fragment. A title strip
 * is built from titles, and tapping title N sets the pager to page N. For that reason titles must
 * stay in the same order as fragmentList. initData must fill fragmentList before init builds the
 * pager adapter and binds the strip to the pager.
 */
package com.gartatec.soft.swhy.module.jbz

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.widget.Checkable
import androidx.fragment.app.Fragment
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.MyPagerAdapter
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.weight.ScaleTransitionPagerTitleView
import kotlinx.android.synthetic.main.layout_rank.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class RankActivity : BaseActivityImpl() {
    private lateinit var fragmentList: ArrayList<Fragment>
    override fun getContentRes() = R.layout.layout_rank

    override fun initData() {
        fragmentList = ArrayList()
        fragmentList.add(RankPersonFragment())
        fragmentList.add(RankTeamFragment())
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    override fun init() {
        setStatueBarIconTint()
        setTitleVisible(false)
        initIndicator()
        rank_vp.adapter = MyPagerAdapter(supportFragmentManager, fragmentList)
        // The limit equals the page count, so both pages stay alive instead of being rebuilt on
        // swipe.
        rank_vp.offscreenPageLimit = fragmentList.size
        // Ignore repeated clicks within 800 ms
        rank_back.setOnClickListener {
            val nowTime = System.currentTimeMillis()
            // The timestamp is stored on the clicked view itself, so each view keeps its own
            // window. A Checkable view always passes.
            if (nowTime - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = nowTime
                finish()
            }
        }
    }

    val titles = arrayOf("个人排名", "团队排名")
    private fun initIndicator() {
        val navigator = CommonNavigator(this)
        // Adjust mode spreads the titles across the strip's width.
        navigator.isAdjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = titles.size
            override fun getIndicator(context: Context?): IPagerIndicator? {
                // Returning null draws no indicator under the titles.
                return null
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titleView = ScaleTransitionPagerTitleView(context)
                titleView.text = titles[index]
                titleView.textSize = 15F
                titleView.typeface = Typeface.DEFAULT_BOLD
                // Normal and selected colours are both white, so colour alone does not mark the
                // selected tab.
                titleView.normalColor = Color.WHITE
                titleView.selectedColor = Color.WHITE
                titleView.setOnClickListener {
                    rank_vp.currentItem = index
                }
                return titleView
            }
        }
        rank_mid.navigator = navigator
        // Binding forwards pager scroll and selection to the strip so the titles follow swipes.
        ViewPagerHelper.bind(rank_mid, rank_vp)
    }

    override fun isShowBack() = true
}
