/*
 * Hosts a five-tab screen: a ViewPager of fragments and a MagicIndicator tab bar bound to it, so
 * swipes and taps move each other. initData fills the pager with one fragment per tab. init builds
 * each tab title from a shared layout, taking its text, colours and icons from parallel arrays
 * indexed by tab position, then starts a background refresh of the user info. The titles, both
 * icon arrays and the fragment list must stay the same length and in the same order, because every
 * lookup uses the same index.
 */
package com.gartatec.soft.swhy.ui.activity

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.common.MyPagerAdapter
import com.gartatec.soft.swhy.module.home.MainFragment
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.module.shopping.ShoppingFragment
import com.gartatec.soft.swhy.module.survey.LiveFragment
import com.gartatec.soft.swhy.module.survey.SurveyFragment
import com.gartatec.soft.swhy.module.user_my.MyFragment
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class MainActivity : BaseActivityImpl() {

    /**
     * Position in this array decides the tab order, the icon used from both image arrays and the
     * fragment shown at that page. Index 3 is also special-cased in the click listener.
     */
    val titles = arrayOf("首页","直播","调研","商城","我的")
    /**
     * Icons go by tab position, not by file number: position 2 (调研) uses the tab5 images, and
     * positions 3 and 4 use tab3 and tab4.
     */
    val  imgResNormal = intArrayOf(R.mipmap.main_tab1_normal, R.mipmap.main_tab2_normal
        ,R.mipmap.main_tab5_normal,R.mipmap.main_tab3_normal,R.mipmap.main_tab4_normal)
    val  imgResSelect = intArrayOf(R.mipmap.main_tab1_press, R.mipmap.main_tab2_press
        ,R.mipmap.main_tab5_press,R.mipmap.main_tab3_press,R.mipmap.main_tab4_press)

    override fun isShowBack(): Boolean = false

    override fun getContentRes(): Int = R.layout.activity_main

    private lateinit var fragments: ArrayList<Fragment>


    override fun initData() {
        fragments = ArrayList()
        fragments.add(MainFragment())
        fragments.add(LiveFragment())
        fragments.add(SurveyFragment())
        fragments.add(ShoppingFragment())
        fragments.add(MyFragment())
        s_vp.adapter = MyPagerAdapter(supportFragmentManager, fragments)
        // A limit equal to the list size (5) keeps every tab's fragment alive once created, so
        // moving between tabs does not rebuild them.
        s_vp.offscreenPageLimit = fragments.size
    }

    override fun init() {
        setTitleVisible(false)
        main_indicator.setBackgroundColor(Color.WHITE)
        //设置导航栏
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the five titles evenly across the indicator's width instead of
        // letting them scroll.
        commonNavigator.isAdjustMode = true

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            //获取层级标题的显示布局  context可以获取res资源  及其他上下文操作
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val titleView = CommonPagerTitleView(context)

                val layoutInflater = LayoutInflater.from(context)
                // A new tab layout is inflated for each index, so the tv captured by the listener
                // below belongs to this title alone.
                val view = layoutInflater.inflate(R.layout.layout_main_tab, null)

                val tv = view.findViewById<TextView>(R.id.tab_tv)

                tv.text = titles[index]

                //设置自定义的内容布局
                titleView.setContentView(view)
                titleView.setOnPagerTitleChangeListener(object : CommonPagerTitleView.OnPagerTitleChangeListener {


                    // This index is the listener's own parameter, which shadows the outer one. It
                    // picks the icon from imgResSelect.
                    override fun onSelected(index: Int, totalCount: Int) {
                        //点击时候搞事

                        tv.post {
                            tv.setTextColor(context.resources.getColor(R.color.theme_color))
                            tv.setCompoundDrawables(null,
                                CommonUtils.getResDrawable(context,imgResSelect[index])
                                ,null,null)
                        }
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        tv.post {
                            tv.setTextColor(Color.parseColor("#666666"))
                            tv.setCompoundDrawables(null,
                                CommonUtils.getResDrawable(context,imgResNormal[index])
                                ,null,null)
                        }
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

                    }

                })
                titleView.setOnClickListener {
                    // the shop tab opens the mall web page instead of switching pages
                    if (index ==3){
                        // The user's token is appended straight to the shop URL. Tapping this tab
                        // never selects page 3, so its fragment is reached only by swiping.
                        NewsDetailActivity.start(mContext,"","商城",MyConstant.SHOPPING_URL+App.app.token, 0)
                    }else{
                        s_vp.setCurrentItem(index, false)
                    }
                }
                return titleView

            }

            // With a null indicator, selection shows only through the title colours and icons.
            override fun getIndicator(context: Context): IPagerIndicator? {
                //保持默认的样式
                return null
            }

        }
        main_indicator.setNavigator(commonNavigator)
        //控制magicIndicator 和 viewPager 的相互影响
        ViewPagerHelper.bind(main_indicator, s_vp)

        // Runs last, after the pager and indicator are bound.
        refreshUserInfo()
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    /**
     * The lambda given to CustomExceptionHandler is empty, so nothing on this screen reacts when
     * the request fails.
     */
    private fun refreshUserInfo() = launch(CustomExceptionHandler({

    })) {
        // The request runs on the io context. Its result comes back to the launching context
        // before the user info is updated.
        withContext(io) {
            HttpRepository.apiService.refreshUserInfoAsync()
        }.let {
            // A response with null data leaves the stored user info unchanged.
            if (it.data != null) {
                BaseApplication.baseApp.updateUserInfo(it.data)
            }
        }
    }
}
