/*
 * Provides shared UI helpers for screens: keyboard and focus control, random strings and the
 * formatted current time, file URIs, preset pull-to-refresh styling, XPopup confirm and list
 * dialogs, loading dialogs, MagicIndicator tabs bound to a ViewPager, and a read marker for
 * notices. The only persistent state is one comma-terminated id string stored through
 * CacheDiskStaticUtils under BaseConstants.INFORMATION_CLICK_STATUS. setClickStatus appends to
 * that string, and setTextColor reads it through getClickStatus, so an item's colour changes only
 * after its id has been recorded. The dialog helpers show the popup first, then attach listeners,
 * and run the caller's callback only after the dismiss animation has finished.
 */
package com.custom.baselib.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.custom.baselib.R
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.model.IndicatorModel
import com.custom.baselib.weight.LoadingDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.CenterListPopupView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

object CommonUtils {

    /**
     * 唤起或隐藏输入法面板
     */
    fun toggleSoftInput(context: Context) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With a show flag of 0 and HIDE_NOT_ALWAYS, the panel opens when hidden and closes when
        // open unless it was force-shown. No view is passed, so the result depends only on the
        // current keyboard state.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 隐藏输入法面板
     *
     * @param view
     */
    fun hideSoftInput(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flag of 0 hides the panel however it was shown. The window token ties the request to
        // the window that holds the view.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0) //强制隐藏键盘
    }

    /**
     * 输入框内移除焦点
     *
     * @param view
     */
    fun removeFocus(view: View) {
        // The view is left focusable, including by touch, so a later tap can focus it again after
        // clearFocus drops the current focus.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.clearFocus()
    }

    /**
     * len为要求产生字符串的长度
     * 随机生成长度为len的字符串，每个字符取自小写字母 a-i
     */
    fun getRandomString(len: Int): String {
        // A len of 0 returns an empty string, and a negative len makes CharArray throw
        // NegativeArraySizeException.
        val cs = CharArray(len) // 用来保存随机字符
        val random = Random()
        for (i in 0 until len) {
            // nextInt(9) yields 0 to 8, which is added to the code of 'a'. For example, 3 gives 97
            // + 3 = 100, which is 'd'.
            cs[i] = (random.nextInt(9) + 'a'.toInt()).toChar()
        }
        return String(cs) // 返回由字符数组组成的字符串
    }

    /**
     * ANDROID_ID：这是一个64位的设备标示符
     *
     * @return androidId
     */
    private fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * 通过当前时长生成指定格式的时间值
     * @return String
     */
    fun getDateStr(format: String): String {
        // A formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. Locale.CHINA fixes month names, weekday names and am/pm markers whatever the
        // device locale is. An invalid pattern throws IllegalArgumentException.
        val formatter = SimpleDateFormat(format, Locale.CHINA)
        return formatter.format(Date(System.currentTimeMillis()))
    }

    /**
     * 设置默认的刷新样式及header、footer
     * @param refresh SmartRefreshLayout
     */
    fun setRefreshAttribute(ctx: Context, refresh: SmartRefreshLayout){
        // Load-more is turned off, both automatic and manual, but a footer is still installed. A
        // caller that later enables load-more therefore gets the styled footer without further
        // setup. The rebound duration is in milliseconds.
        refresh.setReboundDuration(500)
        refresh.setEnableAutoLoadMore(false)
        refresh.setEnableLoadMore(false)
        refresh.setRefreshHeader(getRefreshHeader(ctx))
        refresh.setRefreshFooter(getRefreshFooter(ctx))
    }

    private fun getRefreshHeader(ctx: Context): ClassicsHeader {
        val header = ClassicsHeader(ctx)
        header.setTextSizeTitle(14.0f)
        // The last-refresh time line is hidden, so only the title sits beside the arrow. The arrow
        // uses the same size and margin values as the footer, so both look alike.
        header.setEnableLastTime(false)
        header.setArrowResource(R.mipmap.ic_pulltorefresh_arrow)
        header.setDrawableSize(15f)
        header.setDrawableMarginRight(7f)
        return header
    }

    private fun getRefreshFooter(ctx: Context): ClassicsFooter {
        val footer = ClassicsFooter(ctx)
        footer.setTextSizeTitle(14f)
        footer.setArrowResource(R.mipmap.ic_pulltorefresh_arrow)
        footer.setDrawableSize(15f)
        footer.setDrawableMarginRight(7f)
        return footer
    }

    /**
     * 将资源文件转为Drawable
     * @param ctx Context
     * @param res Int
     * @return Drawable
     */
    fun getResDrawable(ctx: Context, res: Int):Drawable{
        val drawable = ctx.resources.getDrawable(res)
        // Bounds are set to the drawable's minimum size so it can be passed where explicit bounds
        // are required, such as TextView.setCompoundDrawables. A drawable without bounds draws
        // nothing there.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }

    /**
     * 获取文件的Uri
     * Android7.0以上通过File提供者获取
     * 需注册provider,一般命名为fileprovider,autorities唯一不能重复
     */
    fun getFileUri(ctx: Context, file: File): Uri {
        //判断版本是否在7.0以上
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * 设置获取确认弹窗的提示
     */
    fun getHintDialog(
        context: Context,
        content: String,
        confirmListener: () -> Unit
    ): ConfirmPopupView {
        // The confirm and cancel listeners are passed as null, and the final false keeps the
        // cancel button visible. Listeners are attached to the returned popup instead, and the
        // cast relies on show() returning the popup that was built.
        val pop: ConfirmPopupView = XPopup.Builder(context)
            .asConfirm("温馨提示", content, "取消", "确定", null,null,false)
            .show() as ConfirmPopupView
        pop.setListener(OnConfirmListener {
            // confirmListener runs inside dismissWith, after the popup has finished closing. A
            // callback that opens another dialog or leaves the screen therefore starts only once
            // this one is gone.
            pop.dismissWith {
                confirmListener()
            }
        }, OnCancelListener {
        })
        return pop
    }

    /**
     * 设置获取确认弹窗的提示
     */
    fun getHintDialog(
        context: Context,
        title: String,
        content: String,
        confirmListener: () -> Unit
    ): ConfirmPopupView {
        // Behaves the same as the other overload, except that the caller supplies the title.
        val pop: ConfirmPopupView = XPopup.Builder(context)
            .asConfirm(title, content, "取消", "确定", null,null,false)
            .show() as ConfirmPopupView
        pop.setListener(OnConfirmListener {
            pop.dismissWith {
                confirmListener()
            }
        }, OnCancelListener {
        })
        return pop
    }

    /**
     * 强制
     * 设置不可取消,因为无网络、因为操作失败，弹出来了这个遮罩提示、但是不可取消
     */
    fun getHintDialogForce(
        context: Context,
        title: String,
        content: String,
        confirmListener: () -> Unit
    ): ConfirmPopupView {
        // autoDismiss is off, back press and outside taps are ignored, and the final true hides
        // the cancel button. Confirm is therefore the only way out, and it closes the popup
        // explicitly through dismissWith.
        val pop: ConfirmPopupView =
            XPopup.Builder(context).autoDismiss(false).dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asConfirm(title, content, "取消", "确定", null,null,true)
                .show() as ConfirmPopupView
        pop.setListener(OnConfirmListener {
            pop.dismissWith {
                confirmListener()
            }
        }, OnCancelListener {
        })
        return pop
    }


    /**
     * 一个列表选择弹窗
     */
    fun getSingleDialog(ctx:Context, resId:Int, onSelect:(Int,CharSequence)->Unit):CenterListPopupView{
        // The list is capped at three quarters of the screen height. For example, a 1920 px screen
        // gives 1920 × 0.75 = 1440 px, and longer lists scroll inside that height.
        val pop = XPopup.Builder(ctx)
            .maxHeight((DensityUtil.getScreenHeight(ctx) * 0.75).toInt())
            .asCenterList(
                "请选择",
                ctx.resources.getStringArray(resId),
                null
            )
            .show() as CenterListPopupView
        // position is the index into the string array loaded from resId, and text is that entry.
        // Both are delivered after the dismiss animation ends.
        pop.setOnSelectListener(OnSelectListener { position, text ->
            pop.dismissWith {
                onSelect(position,text)
            }
        })
        return pop
    }


    /**
     * 右边无文字的loading内容文字
     * 设置提示信息，
     * 设置是否可以按返回键取消，
     * 设置点击屏幕其他地方是否可以取消，
     * 设置是否显示内容信息
     */
    fun getLoadingDialog(ctx:Context): LoadingDialog{
        // The two loading helpers differ only in the message. Both can be cancelled by back press
        // or by tapping outside.
        return LoadingDialog.Builder(ctx)
            .setMessage("")
            .setCancelable(true)
            .setShowMessage(true)
            .setCancelOutside(true)
            .create()
    }

    /**
     * 右边有文字的loading内容文字
     * 设置提示信息，
     * 设置是否可以按返回键取消，
     * 设置点击屏幕其他地方是否可以取消，
     * 设置是否显示内容信息
     */
    fun getLoadingDialog(ctx:Context, msg:String): LoadingDialog{
        return LoadingDialog.Builder(ctx)
            .setMessage(msg)
            .setCancelable(true)
            .setShowMessage(true)
            .setCancelOutside(true)
            .create()
    }

    /**
     * 绑定ViewPager的带下划线indicator
     */
    fun setScrollIndicator(context: Context, indicator: MagicIndicator, vp:ViewPager, data:List<IndicatorModel>){
        val commonNavigator = CommonNavigator(context)
        // The adapter reads data each time the navigator asks for a count or a title.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return data.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titleView = SimplePagerTitleView(context)
                titleView.text = data[index].text
                // Colours are resolved from resources inside the callbacks. The !! throws
                // NullPointerException if the library passes a null context.
                titleView.setNormalColor(context!!.resources.getColor(R.color.indicator_normal_color))// 设置颜色
                titleView.setSelectedColor(context.resources.getColor(R.color.theme_color))
                // A tap selects the page. ViewPagerHelper.bind below forwards the pager's scroll
                // and selection events, so the highlighted title and the underline follow both
                // taps and swipes.
                titleView.setOnClickListener {
                    vp.setCurrentItem(index)
                }
                return titleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(context!!.resources.getColor(R.color.theme_color))
                // The underline height is 2 dp converted to pixels. For example, at a density of 3
                // this gives 6 px.
                indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
                return indicator
            }
        }
        indicator.setNavigator(commonNavigator)
        ViewPagerHelper.bind(indicator, vp)
    }

    /**
     * 绑定ViewPager的带下划线indicator，可指定颜色（颜色值）和是否平分宽度
     */
    fun setScrollIndicator(context: Context, indicator: MagicIndicator, vp:ViewPager, data:List<IndicatorModel>, normalColor:Int, selectColor :Int, adjustMode: Boolean){
        val commonNavigator = CommonNavigator(context)
        // When adjustMode is true, the titles share the indicator's width equally instead of
        // scrolling.
        commonNavigator.isAdjustMode = adjustMode
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return data.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titleView = SimplePagerTitleView(context)
                titleView.text = data[index].text
                // The selected colour also tints the underline.
                titleView.setNormalColor(normalColor)// 设置颜色
                // normalColor and selectColor are used as colour ints directly, unlike the first
                // overload, which resolves colour resource ids.
                titleView.setSelectedColor(selectColor)
                titleView.setOnClickListener {
                    vp.setCurrentItem(index)
                }
                return titleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(selectColor)
                indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
                return indicator
            }
        }
        indicator.setNavigator(commonNavigator)
        ViewPagerHelper.bind(indicator, vp)
    }

    /**
     * 记录点击过的公告或者信息的状态
     */
    fun setClickStatus(newsId: String?) {
        // Null or empty ids are ignored, so no empty entry is ever written.
        if (newsId.isNullOrEmpty()) {
            return
        }
        val status = CacheDiskStaticUtils.getString(BaseConstants.INFORMATION_CLICK_STATUS)
        // Ids are stored as one comma-terminated string, such as "12,34,". Membership is tested
        // on its comma-separated pieces, so an id already present is not appended a second time
        // and "2" is not found inside "12".
        if (status.isNullOrEmpty()) {
            CacheDiskStaticUtils.put(
                BaseConstants.INFORMATION_CLICK_STATUS,
                "$newsId,"
            )
        } else if (!status.split(",").contains(newsId)) {
            CacheDiskStaticUtils.put(
                BaseConstants.INFORMATION_CLICK_STATUS,
                "$status$newsId,"
            )
        }
    }
    /**
     * 获取公告或者信息的已读状态
     */
    private fun getClickStatus(newsId: String?):Boolean {
        if (newsId.isNullOrEmpty()) {
            return false
        }
        // For example, the stored string "12,34," splits into "12", "34" and a trailing empty
        // piece. "34" is found but "3" is not. The empty piece never matches, because empty ids
        // return false above.
        val status = CacheDiskStaticUtils.getString(BaseConstants.INFORMATION_CLICK_STATUS)
        return if (status.isNullOrEmpty()) {
            false
        } else status.split(",").contains(newsId)
    }

    /**
     * 设置状态改变的颜色，用于消息列表
     */
    fun setTextColor(tv:TextView?,newsId: String?) {
        if (tv==null) {
            return
        }
        // A null or empty id counts as unread, because getClickStatus returns false for it.
        if (getClickStatus(newsId)) {
            tv.setTextColor(Color.parseColor("#999999"))
        } else {
            tv.setTextColor(Color.parseColor("#333333"))
        }
    }

}
