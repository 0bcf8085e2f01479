/*
 * Shows three tabbed news lists under a collapsing header. onCreate sets the layout, then builds
 * titles and fragments, then wires them to the indicator and pager; that wiring needs both lists
 * filled first. App bar scrolling tells the visible list whether the header is fully expanded. The
 * header image height is sized from the screen width.
 */
package com.gartatec.soft.swhy.module.column_ghdt

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Checkable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.custom.baselib.utils.DensityUtil
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.common.MyPagerAdapter
import com.gartatec.soft.swhy.common.MyUtils
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.information.InformationListFragment
import com.google.android.material.appbar.AppBarLayout
import java.util.ArrayList
import kotlinx.android.synthetic.main.layout_ghdt.*

class GhdtActivity : AppCompatActivity() {
    // Runs parallel to fragments: index i in both lists names and fills tab i.
    private lateinit var titles: ArrayList<String>
    private lateinit var fragments: ArrayList<Fragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentRes())
        initData()
        init()
    }


    fun initData() {
        titles = ArrayList()
        titles.add("工会要闻")
        titles.add("基层风采")
        titles.add("主题活动")
        fragments = ArrayList()
        // Each list fragment is created from a category code string, and tab order follows the
        // order of these calls.
        fragments.add(InformationListFragment.newInstance("110"))
        fragments.add(InformationListFragment.newInstance("120"))
        fragments.add(InformationListFragment.newInstance("130"))

    }

    fun init() {
        setTranslucentStatus()
        setStatueBarIconDark()
        //自定义方法，根据需求把每一条的固定参数设置进去，用一个arraylist来存放
        MyUtils.initIndicator(this, ghdt_indicator, ghdt_vp, titles,
            "#999999", "#333333", true)
        ghdt_vp.adapter = MyPagerAdapter(supportFragmentManager, fragments)
        //设置预加载
        ghdt_vp.offscreenPageLimit = fragments.size
        ghdt_back.setOnClickListener {
            //防止重复点击，800毫秒内只响应一次
            val currentTimeMillis = System.currentTimeMillis()
            // A click within 800 ms of the last accepted one is dropped, unless the view is
            // Checkable, which always passes.
            if (currentTimeMillis - ghdt_back.lastClickTime > 800L || ghdt_back is Checkable) {
                ghdt_back.lastClickTime = currentTimeMillis
                finish()
            }
        }

        ghdt_app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Only the page on screen is told; other pages keep their last state until they
                // become current during a scroll.
                val fragment = fragments[ghdt_vp.currentItem]
                if (fragment is InformationListFragment) {
                    // An offset of 0 means the bar is fully expanded; any scroll away gives a
                    // nonzero offset and sends false.
                    if (verticalOffset == 0) {
                        fragment.updateState(true)
                    } else {
                        fragment.updateState(false)
                    }
                }
            }
        })

        // Keeps a 750:380 ratio with integer division; a 1080 px wide screen gives 1080 * 380 /
        // 750 = 547 px.
        ghdt_top_iv.layoutParams.height = DensityUtil.getScreenWidth(this@GhdtActivity) * 380 / 750
    }

    private fun setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    private fun setStatueBarIconDark() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This assigns rather than ORs, so on API 23+ the LAYOUT_STABLE flag set by
            // setTranslucentStatus is dropped, leaving dark icons over a full-screen layout.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Below API 23 dark status icons are unavailable, so the bar gets a half-transparent
            // black background instead of staying clear.
            window.statusBarColor = Color.parseColor("#80000000")
        }
    }

    fun getContentRes(): Int {
        return R.layout.layout_ghdt
    }
}
