/*
 * Shows the detail page for one belt banner: a header image, a title and a description over tabs,
 * with one InformationListFragment per column. start() packs the title and a BeltActivityModel
 * into the intent. onCreate reads them in initData before init builds the views, because the
 * pager, the tabs and the header text all need titles, fragments and beltActModel. As the app bar
 * moves, the fragment on the current tab is told whether the bar is fully open.
 */
package com.gartatec.soft.swhy.module.home_activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Checkable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.custom.baselib.utils.DensityUtil
import com.custom.baselib.utils.WindowsUtil
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.common.MyPagerAdapter
import com.gartatec.soft.swhy.common.MyUtils
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.information.InformationListFragment
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.layout_belt_act.*

class BeltActivity : AppCompatActivity() {

    // titles and fragments run in step: index i of each comes from the same column.
    private lateinit var titles: ArrayList<String>
    private lateinit var fragments: ArrayList<Fragment>

    private lateinit var beltActModel: BeltActivityModel
    private var topTitle: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentRes)
        initData()
        init()
    }


    fun initData() {
        // Throws if the data extra is missing or is not a BeltActivityModel; start() always sets
        // it.
        beltActModel = intent.getSerializableExtra("data") as BeltActivityModel
        topTitle = intent.getStringExtra("title") ?: ""
        titles = arrayListOf()
        fragments = arrayListOf()
        // A null columnList leaves both lists empty, so the pager has no pages.
        beltActModel.columnList?.forEach {
            titles.add(it.title)
            fragments.add(InformationListFragment.newInstance(it.code))
        }
    }

    fun init() {
        WindowsUtil.setTranslucentStatus(window)
        WindowsUtil.setStatueBarIconDark(window, Color.parseColor("#80000000"))
        belt_act_top_title.text = topTitle
        belt_act_back.apply {
            // ignore repeated clicks within 800 ms
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // lastClickTime is kept on this view. Checkable views skip the wait.
                if (currentTimeMillis - lastClickTime > 800L || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    finish()
                }
            }
        }
        belt_act_title.text = beltActModel.title
        belt_act_expand_tv.text = beltActModel.describe
        // The height keeps a 359:750 ratio to the screen width. For example, a 1080 px wide screen
        // gives 1080*359/750 = 516 px after integer division.
        belt_act_top_iv.layoutParams.height = DensityUtil.getScreenWidth(this@BeltActivity) * 359 / 750
        Phoenix.with(belt_act_top_iv).load(beltActModel.image)
        MyUtils.initIndicator(this@BeltActivity, belt_act_indicator, belt_act_vp, titles, "#999999", "#333333", true)
        belt_act_vp.adapter = MyPagerAdapter(supportFragmentManager, fragments)
        // Keeps every column's fragment alive, not just the neighbours of the current page.
        belt_act_vp.offscreenPageLimit = fragments.size
        belt_app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            // With no columns there is no fragment to tell.
            val fragment = fragments.getOrNull(belt_act_vp.currentItem)
            if (fragment is InformationListFragment) {
                // verticalOffset is 0 only when the app bar is fully expanded; scrolling it up
                // gives a negative offset.
                if (verticalOffset == 0) {
                    fragment.updateState(true)
                } else {
                    fragment.updateState(false)
                }
            }
        })
    }


    val contentRes
        get() = R.layout.layout_belt_act

    companion object {
        fun start(context: Context, title: String, data: BeltActivityModel) {
            val intent = Intent(context, BeltActivity::class.java).apply {
                putExtra("title", title)
                putExtra("data", data)
            }
            context.startActivity(intent)
        }
    }
}
