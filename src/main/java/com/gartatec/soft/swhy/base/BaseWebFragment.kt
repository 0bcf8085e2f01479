/*
 * Base fragment that shows a web page through AgentWeb inside fl_container. init records and loads
 * getUrl, exposes H5Interface to the page's JavaScript as swhyObject, hands downloads to an
 * ACTION_VIEW intent, adds an optional header view, then calls initLazy. openedUrl is the shared
 * state: init and loadUrl write it, and the JavaScript token call reads it. loadUrl and reload
 * need init to have run first.
 */
package com.gartatec.soft.swhy.base

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.FrameLayout

import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.common.CustomSettings
import com.gartatec.soft.swhy.common.UrlUtil
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import kotlinx.android.synthetic.main.layout_base_web.*

/**
 * 加载网页的fragment的父类
 */
abstract class BaseWebFragment : BaseFragmentImpl() {
    /**
     * 地址
     */
    abstract fun getUrl(): String

    /**
     * 顶部布局，-1表示没有
     */
    abstract fun getTopRes(): Int
    // This is set in init, so loadUrl, reload or the JavaScript bridge used before init throw
    // UninitializedPropertyAccessException.
    private lateinit var agentWeb: AgentWeb

    /**
     * 本页自己打开的地址，只有它的同源页面能取登录令牌
     */
    @Volatile
    private var openedUrl = ""

    /**
     * 加载到界面上
     */
    override fun init() {
        // This is recorded before the page is loaded, so a token request from the first page
        // already sees its URL.
        openedUrl = getUrl()
        agentWeb = AgentWeb.with(this).setAgentWebParent(fl_container, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
          .useDefaultIndicator(0, 2)
          .setAgentWebWebSettings(CustomSettings())
          .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
          .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
          .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
          .interceptUnkownUrl()
          .addJavascriptInterface("swhyObject", H5Interface())
          .createAgentWeb()
          .ready()
          .go(getUrl())

        // A download link is not fetched by the WebView. Its URL is handed to whatever app handles
        // ACTION_VIEW for it.
        agentWeb.webCreator?.webView?.setDownloadListener {
            url,
            _,
            _,
            _,
            _ ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        // Inflating with a null parent means the header root's layout_ attributes are not applied.
        if (-1 != getTopRes()) {
            //判断是否有header 有的话加上 没有就算了
            fl_top_container.addView(layoutInflater.inflate(getTopRes(), null))
        }
        initLazy()
    }

    protected fun loadUrl(url: String) {
        // Updating openedUrl before loading keeps the token check matched to the page being
        // opened. reload does not change it.
        openedUrl = url
        agentWeb.urlLoader.loadUrl(url)
    }

    protected fun reload() {
        agentWeb.urlLoader.reload()
    }

    /**
     * true就显示等待 false就隐藏
     */
    protected fun showWait(flag: Boolean) {
        wait_cl.visibility = if (flag) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * 设置默认显示的内容
     */
    protected fun setDefaultText(content: String) {
        tv_default.text = content
    }

    override fun initData() {
    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }

    abstract fun initLazy()

    override fun getContentRes(): Int {
        return R.layout.layout_base_web
    }

    /**
     * 交互层的内部类
     */
    private inner class H5Interface {
        // Only a page of the origin that this fragment opened gets the token.
        @JavascriptInterface
        fun getLoginToken(): String {
            // requireActivity throws IllegalStateException if the fragment is detached when the
            // page calls this.
            return UrlUtil.tokenForPage(requireActivity(), agentWeb.webCreator?.webView, openedUrl)
        }
    }
}
