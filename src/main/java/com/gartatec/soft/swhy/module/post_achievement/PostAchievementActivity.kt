/*
 * Shows a screen with a collapsing banner over a tabbed pager of three list fragments, and closes
 * when the back button is tapped. onCreate sets the layout, then initData builds the tab titles
 * and fragments, and then init wires them to the indicator and pager. init needs both lists to be
 * filled first. A listener on the app bar's offset tells the current information list whether the
 * bar is fully expanded.
 */
package com.gartatec.soft.swhy.module.post_achievement

import android.graphics.Color
import android.os.Bundle
import android.widget.Checkable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.custom.baselib.utils.DensityUtil
import com.custom.baselib.utils.WindowsUtil
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.common.MyPagerAdapter
import com.gartatec.soft.swhy.common.MyUtils
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.information.InformationListFragment
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.layout_ghdt.*

/**
 * 岗位建功
 */
class PostAchievementActivity : AppCompatActivity() {
    private lateinit var fragments: ArrayList<Fragment>
    private lateinit var titles: ArrayList<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentRes())
        initData()
        init()
    }

    fun initData() {
        // Titles and fragments are matched by index, so both lists must keep the same order and
        // length.
        titles = arrayListOf("先进风采", "劳动竞赛", "技能提升")
        fragments = arrayListOf(
            PostListFragment(),
            InformationListFragment.newInstance("330"),
            InformationListFragment.newInstance("340")
        )
    }

    fun init() {
        WindowsUtil.setTranslucentStatus(window)
        WindowsUtil.setStatueBarIconDark(window, Color.parseColor("#80000000"))
        MyUtils.initIndicator(
            this,
            ghdt_indicator,
            ghdt_vp,
            titles,
            "#999999",
            "#333333",
            true
        )
        all_title_tv.text = "岗位建功"

        ghdt_top_iv.setImageResource(R.mipmap.post_achieve_banner)
        ghdt_vp.adapter = MyPagerAdapter(supportFragmentManager, fragments)

        // With three pages, a limit of 3 keeps every page alive while switching tabs.
        ghdt_vp.offscreenPageLimit = 3

        // Ignore repeated clicks within 800 ms
        ghdt_back.setOnClickListener {
            val current = System.currentTimeMillis()
            if (current - ghdt_back.lastClickTime > 800L || ghdt_back is Checkable) {
                // The time is stored only on an accepted click, so the 800 ms gap counts from the
                // last accepted click: with clicks at 1000 ms and 1500 ms, the second is ignored.
                ghdt_back.lastClickTime = current
                finish()
            }
        }

        ghdt_app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val fragment = fragments[ghdt_vp.currentItem]
            if (fragment is InformationListFragment) {
                // An offset of 0 means the app bar is fully expanded, and scrolling up gives a
                // negative offset, which is passed on as false.
                if (verticalOffset == 0) {
                    fragment.updateState(true)
                } else {
                    fragment.updateState(false)
                }
            }
        })

        // The banner height keeps a 380:750 ratio to the screen width: a 1080 px wide screen gives
        // 1080 * 380 / 750 = 547 px after integer division.
        ghdt_top_iv.layoutParams.height = DensityUtil.getScreenWidth(this) * 380 / 750
    }

    fun getContentRes(): Int {
        return R.layout.layout_ghdt
    }
}
