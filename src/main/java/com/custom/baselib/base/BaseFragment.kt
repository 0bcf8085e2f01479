/*
 * Wraps each subclass layout in a shared shell. onCreateView inflates fragment_base, then
 * parentInit puts the getContentRes layout into its frame container and the optional getTopResId
 * header into the top container, and routes the loading layout's empty and error clicks to the
 * abstract callbacks. Subclass loading (initData, then init) runs once, in onViewCreated or on the
 * first onResume, depending on isLazyLoad. Two loading indicators coexist: the in-layout
 * LoadingLayout (showCustom* methods) and a LoadingDialog (showLoading/hideLoading). The fragment
 * is itself a main-thread coroutine scope whose children are cancelled when its view is destroyed.
 */
package com.custom.baselib.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.custom.baselib.R
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.weight.LoadingDialog
import com.custom.baselib.weight.LoadingLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

/**
 * Delegating CoroutineScope to MainScope() lets subclasses call launch directly on the main
 * thread, and the io and main fields are available for switching dispatchers inside those
 * coroutines.
 */
abstract class BaseFragment : Fragment() ,CoroutineScope by MainScope(){
    protected lateinit var contentView: View
    private var frameContainer: FrameLayout? = null
    private var loadingLayout: LoadingLayout? = null
    private lateinit var loadingDialog: LoadingDialog
    lateinit  var mContext: Context
    private lateinit var rootView: View
    val io: CoroutineDispatcher = Dispatchers.IO
    val main: MainCoroutineDispatcher = Dispatchers.Main
    private var mEmptyView: View? = null
    //是否走懒加载，默认走懒加载
    private var isLazyLoad = true
    /**
     * Cleared after the first lazy load in onResume, so later resumes do not call initData and
     * init again. Nothing in this class sets it back to true.
     */
    private var isNeedLoad = true

    //顶部id
    abstract fun getTopResId(): Int
    //初始化变量
    protected abstract fun init()
    //初始化数据
    protected abstract fun initData()
    //主内容
    protected abstract fun getContentRes(): Int
    //错误点击事件
    protected abstract fun errorClickCallback()

    //空点击事件
    protected abstract fun emptyClickCallback()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_base, container, false)
        // parentInit runs here, after onAttach has set mContext, which the loading dialog needs.
        parentInit()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Replaces the context stored in onAttach with the host activity.
        mContext = activity as Context

        // With lazy loading off, loading starts as soon as the view exists. Both paths call
        // initData before init.
        if (!isLazyLoad) {
            initData()
            init()
        }

    }

    override fun onResume() {
        super.onResume()
        if (isNeedLoad && isLazyLoad) {
            initData()
            init()
            isNeedLoad = false
        }
    }

    /**
     * 父类的初始化
     */
    private fun parentInit() {

        frameContainer = rootView.findViewById(R.id.frame_container)
        // Inflated against frameContainer so it gets that parent's layout params, but not attached
        // until the next line adds it.
        contentView = layoutInflater.inflate(getContentRes(), frameContainer, false)
        frameContainer?.addView(contentView)
        loadingLayout = rootView.findViewById(R.id.loading_layout)
        loadingLayout?.setEmptyClickListener { emptyClickCallback() }
        loadingLayout?.setErrorClickListener { errorClickCallback() }


        loadingDialog = CommonUtils.getLoadingDialog(mContext, "正在加载..")
        // An id of 0 means no header. Otherwise the header is inflated without a parent and
        // appended to the top container.
        if (getTopResId() != 0) {
            rootView.findViewById<LinearLayout>(R.id.fl_top_container).addView(layoutInflater.inflate(getTopResId(), null))
        }
    }
    /**
     * 显示自定义Loading弹框，非Dialog
     */
    protected fun showCustomLoading() {
        loadingLayout?.showLoading()
    }
    /**
     * 隐藏自定义Loading弹框，非Dialog
     */
    fun hideCustomLoading() {
        loadingLayout?.hideLoading()
    }
    /**
     * 自定义空数据弹框
     */
    protected fun showCustomEmpty() {
        loadingLayout?.showEmpty()
    }
    /**
     * @param text 自定义提示文字
     * 自定义空数据弹框
     */
    protected fun showCustomEmpty(text:String) {
        loadingLayout?.showEmpty(text)
    }
    /**
     * 自定义错误布局 ,点击试试看
     */
    protected fun showCustomError() {
        loadingLayout?.showError()
    }

    /**
     * @param tips 自定义提示文字
     * 自定义错误布局 ,自定义提示文字
     */
    protected fun showCustomError(tips:String) {
        loadingLayout?.showError(tips)
    }

    /**
     * @param list 数据列表
     * @param tips 自定义提示文字
     * 自定义错误布局,如果泛型参数size为0，自定义提示文字
     */
    protected fun <T> showCustomError(list: List<T>,tips:String) {
        // Unlike the single-argument overload, this one leaves the loading indicator as it is. A
        // non-empty list, such as three items, changes nothing.
        if (list.size == 0) {
            loadingLayout?.showError(tips)
        }
    }

    /**
     * @param list 数据列表
     * 自定义错误布局,会隐藏自定义loading弹框，如果泛型参数size为0，显示自定义错误布局，默认提示文字
     */
    protected fun <T> showCustomError(list: List<T>) {
        // Loading is hidden for any list, so a list of three items only ends loading and shows no
        // error.
        hideCustomLoading()
        if (list.isEmpty()) {
            loadingLayout?.showError()
        }
    }

    /**
     * 隐藏自定义空数据或错误布局
     */
    protected fun hideEmptyOrError() {
        loadingLayout?.hideErrorOrEmpty()
    }

    /**
     * 显示自定义Dialog弹框
     */
    fun showLoading() {
        loadingDialog.show()
    }

    /**
     * 隐藏自定义Dialog弹框
     */
    fun hideLoading() {
        loadingDialog.dismiss()
    }

    /**
     * @param msg 自定义Dialog弹框提示内容
     * 未显示时才会替换Dialog弹框
     */
    protected fun setLoadingText(msg: String) {
        // hideLoading dismisses whatever dialog the field holds, so replacing it while one is
        // showing would leave the visible dialog out of reach. While one is showing, the message
        // stays unchanged.
        if (loadingDialog.isShowing) { return }
        loadingDialog = loadingDialog.builder.setMessage(msg).create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels every coroutine launched for this view. The scope itself stays active, so a
        // view created again on the same fragment loads as before.
        coroutineContext.cancelChildren()
    }

    /**
     * @return View 一个空view
     * 自定义空view
     */
    protected val emptyView: View?
        get() {
            // Inflated once without a parent and cached, so every read returns the same view
            // instance.
            if (mEmptyView == null) {
                mEmptyView = layoutInflater.inflate(R.layout.layout_empty, null)
            }
            return mEmptyView
        }

    /**
     * 页面跳转
     */
    fun start(clz: Class<*>) {
        start(clz, null)
    }

    /**
     * @param bundle  页面跳转传参
     * 页面跳转
     */
    protected fun start(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(mContext, clz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // Uses a fixed request code, so any result reaches onActivityResult with that code.
        startActivityForResult(intent, 0x11)
    }

    /**
     * Each non-null argument shows its own toast: passing both gives two toasts, and passing
     * neither shows nothing.
     */
    protected fun toastError(content: String? = null, res: Int? = null) {
        if (content != null) Toasty.error(mContext,content).show() //content不能为null
        if (res != null)
            Toasty.error(mContext,res).show() //res不能为null，否则崩溃
    }

    protected fun toastNormal(content: String? = null, res: Int? = null) {
        if (content != null)  Toasty.normal(mContext,content).show()
        if (res != null)
            Toasty.normal(mContext,res).show()
    }

    /**
     * Only a layout that is currently refreshing or loading more is finished. In any other state
     * the call does nothing.
     */
    protected fun refreshOrLoadSuccess(refresh: SmartRefreshLayout) {
        if (refresh.state == RefreshState.Refreshing) refresh.finishRefresh(true)
        if (refresh.state == RefreshState.Loading) refresh.finishLoadMore(true)
    }

    /**
     * Makes the same state checks as refreshOrLoadSuccess but finishes with a failure flag.
     */
    protected fun refreshOrLoadError(refresh: SmartRefreshLayout) {
        if (refresh.state == RefreshState.Refreshing) refresh.finishRefresh(false)
        if (refresh.state == RefreshState.Loading) refresh.finishLoadMore(false)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here first so that it is ready before onCreateView runs parentInit.
        mContext = context
    }

}
