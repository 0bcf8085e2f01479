/*
 * Shows a news item's web page in an AgentWeb WebView, with like, collect and WeChat share actions
 * backed by HTTP calls. start() puts the id, title, url and an optional type into the Intent, and
 * initData copies them into the fields that init uses to build the WebView and wire the buttons.
 * When an id is present, init loads the item's detail. The detail sets the icon states and which
 * actions are visible, and starts a thread that fills iconByte, which toShare reads later. Pages
 * can call the swhyObject bridge for the token, the title and closing, and a page file input is
 * answered from the gallery picker through uploadMessageAboveL.
 */
package com.gartatec.soft.swhy.module.news

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.custom.baselib.utils.LogUtils
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.CustomSettings
import com.gartatec.soft.swhy.common.GlideEngine
import com.gartatec.soft.swhy.common.UrlUtil
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.weight.InfoDialogListener
import com.gartatec.soft.swhy.weight.ShareDialog
import com.gartatec.soft.swhy.wxutils.WxPayAndShare
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File

/**
 * 描述: 新闻动态详情页面 采用AgentWeb
 */
class NewsDetailActivity : BaseActivityImpl() {

    /**
     * Assigned only in init; onPause, onResume, onDestroy and both back handlers dereference it,
     * so they depend on init having run.
     */
    private lateinit var agentWeb: AgentWeb

    /**
     * The page's pending file-input answer: set by onShowFileChooser, then answered by a picker
     * result, a cancel or a permission denial.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    /**
     * May contain the placeholder "{0}", which getUrl replaces with the token before loading.
     */
    private var url: String = ""
    /**
     * An empty id means no detail request is made and the like/collect bar is hidden.
     */
    private var resId: String = ""
    private var topTitle: String = ""
    /**
     * Stays 0 when the Intent was built by the start overload without a type.
     */
    private var newsType: Int = 0

    //新闻中心详情数据
    private lateinit var newsDetailInfo: NewDetailInfo
    // Written by the thumbnail thread, read when sharing.
    @Volatile
    private var iconByte: ByteArray? = null

    /**
     * Built on the first share tap and reused for every later one.
     */
    private var shareDialog: ShareDialog? = null

    companion object {
        const val KEY_ID = "news_id"
        const val KEY_TITLE = "news_title"
        const val KEY_URL = "news_url"
        const val KEY_TYPE = "news_type"

        /**
         * This overload puts no type extra, so initData falls back to 0 for newsType.
         */
        fun start(context: Context, resId: String?, title: String?, url: String?) {
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra(KEY_ID, resId)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_URL, url)
            context.startActivity(intent)
        }

        fun start(context: Context, resId: String?, title: String?, url: String?, type: Int) {
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra(KEY_ID, resId)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_URL, url)
            intent.putExtra(KEY_TYPE, type)
            context.startActivity(intent)
        }
    }


    /**
     * A missing extra becomes an empty string, so later code never has to handle null for these
     * three fields.
     */
    override fun initData() {
        intent.getStringExtra(KEY_ID).also {
            resId = if (it == null) "" else it
        }

        intent.getStringExtra(KEY_TITLE).also {
            topTitle = if (it == null) "" else it
        }

        intent.getStringExtra(KEY_URL).also {
            url = if (it == null) "" else it
        }

        newsType = intent.getIntExtra(KEY_TYPE, 0)
    }

    override fun getContentRes(): Int {
        return R.layout.layout_news_detail
    }

    override fun init() {
        //设置标题
        if (topTitle.length > 8) {
            // Titles longer than 8 characters are cut, so a 10-character title shows its first 8
            // characters plus "..", 10 in all; an exact 8 is shown unchanged.
            setTitle(topTitle.substring(0, 8) + "..")
        } else {
            setTitle(topTitle)
        }
        //设置打开链接
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById(R.id.fl_container),
                FrameLayout.LayoutParams(-1, -1)
            )
            .useDefaultIndicator(resources.getColor(R.color.red_color), 2)
            .setAgentWebWebSettings(CustomSettings())
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setWebChromeClient(MyWebChromeClient())
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//打开其他应用时，不弹窗可选择
            .interceptUnkownUrl() //拦截找不到相关页面的Scheme
            .addJavascriptInterface("swhyObject", H5Interface(this))
            .createAgentWeb()
            .ready()
            .go(getUrl())

        //点击H5跳转别的浏览器
        agentWeb.webCreator?.webView?.setDownloadListener { url, _, _, _, _ ->
            val uri = Uri.parse(url)
            // Any download link the page triggers is handed to an outside app through ACTION_VIEW
            // instead of being downloaded here.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        //点赞
        val zanView = findViewById<ImageView>(R.id.news_zan_iv)
        zanView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTime = System.currentTimeMillis()
                // Debounce: a click less than 800 ms after the last accepted one is dropped unless
                // the view is Checkable, and only accepted clicks update lastClickTime.
                if (currentTime - zanView.lastClickTime > 800 || zanView is Checkable) {
                    zanView.lastClickTime = currentTime
                    showLoading()
                    thumbsUpNews(resId, newsType)
                }
            }
        })
        //收藏
        val collectView = findViewById<ImageView>(R.id.new_collect_iv)
        collectView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - collectView.lastClickTime > 800 || collectView is Checkable) {
                    collectView.lastClickTime = currentTime
                    showLoading()
                    collectNews(resId, newsType)
                }
            }
        })
        //是否点过赞
        if (resId.isNotEmpty()){
            // The detail decides whether the bar and its icons are shown, so it is only asked for
            // when an id exists.
            getNewsDetail(resId)
        }else{
            findViewById<RelativeLayout>(R.id.news_status_layout).visibility = View.GONE
        }

        //展示关闭按钮
        ivClose?.visibility = View.VISIBLE
        //返回
        ivClose?.also { closeView ->
            closeView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val currentTime = System.currentTimeMillis()
                    // Same 800 ms debounce as the like and collect buttons, so a double tap cannot
                    // call finish twice.
                    if (currentTime - closeView.lastClickTime > 800 || closeView is Checkable) {
                        closeView.lastClickTime = currentTime
                        finish()
                    }
                }
            })
        }
    }

    /**
     * web端登录令牌
     * 用于登录
     */
    private fun getUrl(): String {
        // Every "{0}" is replaced, so "page?t={0}" becomes "page?t=" followed by the current
        // App.app.token.
        return url.replace("{0}", App.app.token)
    }


    /**
     * 收藏/取消收藏新闻推送
     */
    private fun collectNews(targetId: String, type: Int) = launch(CustomExceptionHandler {
        toastError(it.msg)
        hideLoading()
    }) {
        // The request runs on the io dispatcher; if it fails, the handler above shows the error
        // and clears the loading state instead of the steps below.
        val result = withContext(io) {
            HttpRepository.apiService.collectAsync(targetId, type)
        }
        toastNormal(result.msg)
        // 200 shows the selected icon and 201 the normal one. Any other code leaves the icon as it
        // was, but its message has already been toasted.
        when (result.code) {
            200 -> {
                findViewById<ImageView>(R.id.new_collect_iv).setImageResource(R.mipmap.news_icon_collection_sel)
            }
            201 -> {
                findViewById<ImageView>(R.id.new_collect_iv)
                    .setImageResource(R.mipmap.news_icon_collection_nor)
            }
        }
        hideLoading()
    }

    /**
     * 点赞/取消点赞新闻推送
     */
    private fun thumbsUpNews(targetId: String, type: Int) = launch(CustomExceptionHandler {
        toastError(it.msg)
        hideLoading()
    }) {
        // Mirrors collectNews: the server toggles the like, and the code in the result picks the
        // icon.
        val result = withContext(io) {
            HttpRepository.apiService.thumbsUpAsync(targetId, type)
        }
        toastNormal(result.msg)
        when (result.code) {
            200 -> {
                findViewById<ImageView>(R.id.news_zan_iv).setImageResource(R.mipmap.news_icon_like_sel)
            }
            201 -> {
                findViewById<ImageView>(R.id.news_zan_iv).setImageResource(R.mipmap.news_icon_like_nor)
            }
        }
        hideLoading()
    }

    /**
     * 新闻列表详情
     */
    private fun getNewsDetail(targetId: String) = launch(CustomExceptionHandler {
    }) {
        // Failures hit an empty handler, so the icons and bar keep whatever state the layout gave
        // them.
        val result = withContext(io) {
            HttpRepository.apiService.getNewsDetailAsync(targetId)
        }
        // Null data leaves the whole page state untouched, and newsDetailInfo stays unassigned.
        result.data?.also {
            newsDetailInfo = it
            // The thumbnail is fetched on a plain thread, and R.mipmap.ic_launcher is passed as a
            // fallback. A share made before the thread finishes sends whatever iconByte holds at
            // that moment, and @Volatile makes the thread's write visible to the main thread.
            Thread(Runnable {
                iconByte = UrlUtil.url2bitmap(mContext, it.sharePicture, R.mipmap.ic_launcher)
            }).start()
            if (it.isAlreadyLike){
                findViewById<ImageView>(R.id.news_zan_iv).setImageResource(R.mipmap.news_icon_like_sel)
            }else{
                findViewById<ImageView>(R.id.news_zan_iv).setImageResource(R.mipmap.news_icon_like_nor)
            }
            if (it.isAlreadyCollect){
                findViewById<ImageView>(R.id.new_collect_iv).setImageResource(R.mipmap.news_icon_collection_sel)
            }else{
                findViewById<ImageView>(R.id.new_collect_iv)
                    .setImageResource(R.mipmap.news_icon_collection_nor)
            }
            // The share icon in the title bar appears only when the item allows sharing.
            if (it.isShare){
                setRightImg(R.mipmap.share_icon)
                ivRight?.visibility = View.VISIBLE
            }else{
                ivRight?.visibility = View.GONE
            }
            if (it.isLike){
                findViewById<ImageView>(R.id.news_zan_iv).visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.news_zan_iv).visibility = View.GONE
            }

            if (it.isCollect){
                findViewById<ImageView>(R.id.new_collect_iv).visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.new_collect_iv).visibility = View.GONE
            }

            // The bar stays visible if at least one of the two actions is allowed, and is hidden
            // only when both are off.
            if (it.isLike || it.isCollect){
                findViewById<RelativeLayout>(R.id.news_status_layout).visibility = View.VISIBLE
            }else{
                findViewById<RelativeLayout>(R.id.news_status_layout).visibility = View.GONE
            }
        }
    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun nextAction() {
        // Built lazily so the dialog and its listener are created once per activity.
        if (shareDialog == null) {
            shareDialog = ShareDialog.Builder()
                .setOnDialogClick(object : InfoDialogListener {

                    // The left button shares to the timeline and the right one to a chat. Both
                    // fire the points request first, which runs on its own and does not wait for
                    // the share.
                    override fun onLeftButtonClicked() {
                        shareAddIntegral()
                        toShare(WxPayAndShare.WXSceneTimeline)
                    }

                    override fun onRightButtonClicked() {
                        shareAddIntegral()
                        toShare(WxPayAndShare.WXSceneSession)
                    }
                })
                .build(this)
        }
        shareDialog?.show()
    }

    /**
     * web链接分享实现
     * 参数根据不同分享需求调用
     * 分享到朋友圈
     * WXSceneTimeline
     * 分享给朋友
     * WXSceneSession
     */
    private fun toShare(scene: Int) {
        // Takes the share URL, title and description from the loaded detail, plus the current
        // iconByte, and passes the chosen scene to the WeChat helper.
        newsDetailInfo?.also {
            WxPayAndShare.getInstance(this).shareToWXSceneSession(it.shareUrl, iconByte, it.shareTitle, it.shareDescribe, scene)
        }
    }

    override fun onPause() {
        // The WebView is paused before super.onPause, so page timers stop with the activity.
        agentWeb.webLifeCycle?.onPause()
        super.onPause()
    }//暂停应用内所有WebView ， 调用mWebView.resumeTimers()/AgentWeb.resumeTimers();恢复

    override fun onResume() {
        // The WebView is resumed before super.onResume.
        agentWeb.webLifeCycle?.onResume()
        super.onResume()
    }//恢复WebView

    override fun onDestroy() {
        // The WebView is torn down before super.onDestroy.
        agentWeb.webLifeCycle?.onDestroy()
        super.onDestroy()
    }//销毁WebView

    /**
     * H5调用安卓处理的方法
     */
    class H5Interface(context: Context) {
        /**
         * The cast requires the given context to be this activity; the bridge uses it to reach the
         * WebView, the url and the title.
         */
        private var activity: NewsDetailActivity = context as NewsDetailActivity

        /**
         * 获取登录令牌，只给与本页打开地址同源的页面
         */
        @JavascriptInterface
        fun getLoginToken(): String {
            // The check is done by UrlUtil.tokenForPage, using the WebView that is showing now and
            // the url this page was opened with.
            return UrlUtil.tokenForPage(activity, activity.agentWeb.webCreator?.webView, activity.url)
        }

        /**
         * 设置标题
         */
        @JavascriptInterface
        fun setTitle(title: String) {
            // Bridge methods are not called on the main thread, so the title change is posted to
            // the UI thread.
            activity.runOnUiThread { activity.setTitle(title) }
        }

        /**
         * 关闭页面
         */
        @JavascriptInterface
        fun finishPage() {
            activity.finish()
        }
    }

    //监听退出
    override fun onBackPressed() {
        // back() returns true when the WebView had history to go back in; only otherwise does the
        // activity close.
        if (!agentWeb.back()) {
            //webView不能回退了，退出当前页面
            finish()
        }
    }

    override fun backClick() {
        // Same rule as the system back key, for the toolbar back button.
        if (!agentWeb.back()) {
            //webView不能回退了，退出当前页面
            finish()
        }
    }

    /**
     * 分享积分增加
     */
    private fun shareAddIntegral() = launch(CustomExceptionHandler {

    }) {
        // Errors go to an empty handler, so a failed points request is silent, and the log line
        // runs only after success.
        withContext(io) {
            HttpRepository.apiService.shareAddIntegralAsync()
        }
        LogUtils.d("积分增加成功")
    }

    // ------------------
    // webview chooser begin

    private inner class MyWebChromeClient : WebChromeClient(){

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: android.webkit.WebChromeClient.FileChooserParams?
        ): Boolean {
            // The callback is kept for the picker, and returning true tells the WebView that this
            // code will answer the file input itself.
            uploadMessageAboveL = filePathCallback
            choosePhoto()
            return true
        }
    }

    /**
     * Asks for storage read and write access and opens the picker only once both are granted;
     * denial and never-ask-again each answer the page with nothing.
     */
    private fun choosePhoto() = withPermissionsCheck(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        onShowRationale = ::requestPermission,
        onPermissionDenied = ::choosePhotoDenied,
        onNeverAskAgain = ::choosePhotoNeverAskAgain
    ) {
        // Opens the gallery for all media types, with no camera, exactly one item, previews on and
        // four columns.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofAll())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)
            .isPreviewImage(true)
            .isCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia>{

                override fun onResult(result: MutableList<LocalMedia>?) {
                    result?.also {
                        // With no pending file input, the picked item is discarded.
                        if(uploadMessageAboveL == null){
                            return
                        }
                        val uris = arrayListOf<Uri>()
                        it.forEach { media ->
                            val path = if (media.isCompressed) {
                                media.compressPath
                            } else {
                                if (media.androidQToPath.isNullOrEmpty()) {
                                    media.path
                                } else {
                                    media.androidQToPath
                                }
                            }
                            uris.add(Uri.fromFile(File(path)))
                        }

                        uploadMessageAboveL?.also { callback ->
                            callback.onReceiveValue(uris.toTypedArray())
                        }
                    }
                }

                override fun onCancel() {
                    // A cancel answers the page with null, the same as a denial, so the input can
                    // be opened again.
                    uploadMessageAboveL?.onReceiveValue(null)
                }
            })
    }

    // Without the permission the page's file input is answered with nothing, so it can open again.
    private fun choosePhotoDenied(){
        toastError("没有文件读写权限!")
        uploadMessageAboveL?.onReceiveValue(null)
    }

    private fun choosePhotoNeverAskAgain(){
        // Same handling as a plain denial: show the error toast and release the pending file
        // input.
        toastError("没有文件读写权限!")
        uploadMessageAboveL?.onReceiveValue(null)
    }

    private fun requestPermission(request: PermissionRequest){
        // The rationale step continues straight into the system prompt without showing any
        // explanation first.
        request.proceed()
    }
    // webview chooser end
    // ------------------
}
