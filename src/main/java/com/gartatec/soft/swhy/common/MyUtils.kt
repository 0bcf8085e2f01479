/*
 * Holds independent screen helpers that share no state. They bind a tab indicator to a ViewPager,
 * route banner jump tags to screens, and open mini program pages through WxPayAndShare. They also
 * embed a web page in a container, build JSON request bodies and tint drawables.
 */
package com.gartatec.soft.swhy.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.viewpager.widget.ViewPager
import com.custom.baselib.model.IndicatorModel
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.module.home.BannerModel
import com.gartatec.soft.swhy.module.jbz.HbActivity
import com.gartatec.soft.swhy.module.jbz.HomeActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.ui.activity.WaitActivity
import com.gartatec.soft.swhy.weight.NoScrollWebView
import com.gartatec.soft.swhy.wxutils.WxPayAndShare
import com.google.gson.Gson
import net.lucode.hackware.magicindicator.MagicIndicator
import okhttp3.MediaType
import okhttp3.RequestBody

object MyUtils {

    /**
     * 绑定ViewPager的带下划线indicator，颜色为 #RRGGBB
     */
    fun initIndicator(context: Context, indicator: MagicIndicator, vp: ViewPager, titles: List<String>,
                      normalColor: String, selectedColor: String, adjustMode: Boolean) {
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so both colors
        // must be valid color strings such as #RRGGBB.
        CommonUtils.setScrollIndicator(context, indicator, vp, titles.map { IndicatorModel(it) },
            Color.parseColor(normalColor), Color.parseColor(selectedColor), adjustMode)
    }

    /**
     * 按跳转标记打开轮播图或栏目，与资讯列表的跳转规则相同
     */
    fun jump(context: Context, jumpUrl: String, model: BannerModel, toBelt: () -> Unit) {
        // Three fixed tags are handled directly: jump:JBZ and jump:JQQD open screens, and
        // jump:SAHD hands control to the caller through toBelt. Any other value is treated as a
        // page address and opened in NewsDetailActivity with the banner's targetId and title.
        when (jumpUrl) {
            "jump:JBZ" -> {
                // Only an appsFlg of exactly "1" opens HomeActivity. Any other value, including
                // null, opens HbActivity.
                if ("1" == App.app.myUserInfo.appsFlg) {
                    context.startActivity(Intent(context, HomeActivity::class.java))
                } else {
                    context.startActivity(Intent(context, HbActivity::class.java))
                }
            }
            "jump:JQQD" -> context.startActivity(Intent(context, WaitActivity::class.java))
            "jump:SAHD" -> toBelt()
            else -> NewsDetailActivity.start(context, model.targetId, model.title, jumpUrl, 1)
        }
    }

    /**
     * 打开微信小程序
     */
    fun openWxMiddle(context: Context) {
        WxPayAndShare.getInstance(context).openMiniProgram(WxPayAndShare.MINI_PROGRAM_PATH)
    }

    /**
     * 打开微信小程序的活动页
     */
    fun openWxMiddleAct(context: Context) {
        WxPayAndShare.getInstance(context).openMiniProgram(WxPayAndShare.MINI_PROGRAM_ACT_PATH)
    }

    /**
     * 在容器中加载网页
     */
    fun initWebView(activity: Activity, container: FrameLayout, url: String) {
        val webView = NoScrollWebView(activity)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Width fills the container and height follows the content. Each call adds another WebView
        // to the container.
        container.addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        webView.loadUrl(url)
    }

    /**
     * JSON 请求体
     */
    fun getParam(map: HashMap<String, String>): RequestBody {
        // Gson writes the map as a flat JSON object of strings; for example, a map of id to 7
        // becomes {"id":"7"}, and an empty map becomes {}.
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), Gson().toJson(map))
    }

    fun tintDrawable(drawable: Drawable, colors: ColorStateList): Drawable {
        // mutate gives the wrapped drawable its own state, so the tint does not reach other
        // drawables that share it. Callers must use the returned drawable.
        val wrappedDrawable = DrawableCompat.wrap(drawable).mutate()
        DrawableCompat.setTintList(wrappedDrawable, colors)
        return wrappedDrawable
    }
}
