/*
 * Gives every screen a shared shell: onCreate sets the common activity_base layout, inflates the
 * subclass content into its frame, and wires up the title bar, loading layout and loading dialog
 * before it calls initData and then init. Subclasses supply layouts and click callbacks through
 * the abstract members. They then drive the shared helpers for the inline loading, empty and error
 * states and for the modal dialog. The class is also a main-thread coroutine scope that is
 * cancelled in onDestroy, and it adds helpers for starting activities, swapping fragments, showing
 * toasts and ending SmartRefreshLayout refresh or load-more.
 */
package com.custom.baselib.base

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.custom.baselib.R
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.WindowsUtil
import com.custom.baselib.weight.LoadingDialog
import com.custom.baselib.weight.LoadingLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * 基类Activity
 */
abstract class BaseActivity :
  AppCompatActivity() , CoroutineScope by MainScope() {
  protected fun getContext(): Context {
    return mContext
  }

  lateinit var mContext: Context
    protected set
  private var tvTitle: TextView? = null

  protected var tvSave: TextView? = null


  private var backIv: ImageView? = null
  private var topCd: CardView? = null
  private var titleCl: ConstraintLayout? = null

  private var emptyView: View? = null

  protected var ivClose: ImageView? = null
  var ivRight: ImageView? = null
    protected set
  private lateinit var loadingDialog: LoadingDialog
  private var loadingLayout: LoadingLayout? = null

  private var frameContainer: FrameLayout? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_base)
    // mContext must be set before initialize, which builds the loading dialog from it, and
    // subclasses can rely on it in initData and init.
    mContext = this
    initialize()
    initData()
    init()
  }
  val io = Dispatchers.IO
  val main = Dispatchers.Main
  private fun initialize() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    tvTitle = findViewById(R.id.title_tv)
    backIv = findViewById(R.id.title_iv_back)
    topCd = findViewById(R.id.top_cd)
    frameContainer = findViewById(R.id.frame_container)
    // The frame is passed as parent so the content's layout params apply, but the view is attached
    // by hand on the next line.
    val contentView: View =
      layoutInflater.inflate(getContentRes(), frameContainer, false)
    frameContainer?.addView(contentView)
    titleCl = findViewById(R.id.title_cl)
    loadingLayout = findViewById(R.id.loading_layout)
    // Screens open with the inline loading state hidden, and subclasses call showCustomLoading
    // themselves.
    hideCustomLoading()
    loadingLayout?.setEmptyClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        emptyClickCallback()
      }
    })
    loadingLayout?.setErrorClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        errorClickCallback()
      }
    })
    if (!isShowBack()) {
      backIv?.setVisibility(View.GONE)
    }
    backIv?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        backClick()
      }
    })
    loadingDialog = CommonUtils.getLoadingDialog(mContext, "正在加载..")
    WindowsUtil.setTranslucentStatus(window)
    WindowsUtil.setStatueBarIconDark(window, Color.parseColor("#80000000"))
    ivClose = findViewById(R.id.title_iv_close)
    ivRight = findViewById(R.id.title_iv_right)

    if (getTopResId() != 0) {
      findViewById<FrameLayout>(R.id.fl_top_container)
        .addView(layoutInflater.inflate(getTopResId(), null))
    }

    tvSave = findViewById(R.id.tv_save)
  }

  /**
   * Return 0 when no extra view is wanted. Any other id is inflated into fl_top_container above
   * the title bar.
   */
  abstract fun getTopResId() : Int

  protected abstract fun errorClickCallback()

  protected abstract fun emptyClickCallback()

  protected abstract fun isShowBack(): Boolean

  protected abstract fun getContentRes(): Int

  protected abstract fun initData()

  protected abstract fun init()

  fun showCustomLoading() {
    loadingLayout?.showLoading()
  }

  fun hideCustomLoading() {
    loadingLayout?.hideLoading()
  }

  protected fun showCustomEmpty() {
    loadingLayout?.showEmpty()
  }

  protected fun showCustomEmpty(content: String) {
    loadingLayout?.showEmpty(content)
  }

  protected fun showCustomError() {
    loadingLayout?.showError()
  }

  protected fun showCustomError(tips: String) {
    loadingLayout?.showError(tips)
  }

  /**
   * The error is shown only when the list is empty, and a non-empty list leaves the current state
   * untouched.
   */
  protected fun showCustomError(
    list: List<*>,
    tips: String
  ) {
    if (list.size == 0) {
      loadingLayout?.showError(tips)
    }
  }

  protected fun showCustomError(
    list: List<*>
  ) {
    if (list.isEmpty()) {
      loadingLayout?.showError()
    }
  }

  protected fun hideEmptyOrError() {
    loadingLayout?.hideErrorOrEmpty()
  }

  protected fun setTitleVisible(visible: Boolean) {
    topCd?.setVisibility(if (visible) View.VISIBLE else View.GONE)
  }

  protected fun setTitleBackground(colorRes: Int) {
    titleCl?.setBackgroundResource(colorRes)
  }

  protected fun setTitleBackground(color: String) {
    titleCl?.setBackgroundColor(Color.parseColor(color))
  }

  protected open fun backClick() {
    finish()
  }

  /**
   * Does nothing by default. It runs when the right title icon set by setRightImg is tapped.
   */
  protected open fun nextAction() {}

  fun showLoading() {
    loadingDialog.show()
  }

  fun hideLoading() {
    loadingDialog.dismiss()
  }

  /**
   * The message applies only while the dialog is hidden: a new dialog is built from the old one's
   * builder and replaces it, so the next showLoading shows the new text. While the dialog is
   * showing, the call does nothing.
   */
  fun setLoadingText(msg: String) {
    if (!loadingDialog.isShowing) {
      loadingDialog = loadingDialog.builder.setMessage(msg).create()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels every coroutine launched in this MainScope, so none of them outlives the activity.
    cancel()
  }

  protected fun setStatueBarIconTint() {
    WindowsUtil.setStatueBarIconTint(window)
  }

  protected fun setTitle(title: String) {
    tvTitle?.text = title
  }

  fun setRightImg(res: Int) {
    ivRight?.let {
      it.setImageResource(res)
      it.setOnClickListener { nextAction() }
    }
  }

  fun start(clz: Class<*>) {
    start(clz, null)
  }

  protected fun start(
    clz: Class<*>,
    bundle: Bundle?
  ) {
    val intent = Intent()
    intent.setClass(this, clz)
    if (bundle != null) {
      intent.putExtras(bundle)
    }
    // Always uses request code startRequestCode (1), so results from any screen started here reach
    // onActivityResult under that one code.
    startActivityForResult(intent, BaseConstants.startRequestCode)
  }

  /**
   * Inflated on the first call and reused afterwards. It has no parent, so callers attach it
   * themselves.
   */
  protected fun getEmptyView(): View? {
    if (emptyView == null) {
      emptyView = layoutInflater.inflate(R.layout.layout_custom_empty, null)
    }
    return emptyView
  }

  protected fun addFragment(
    containerId: Int,
    fragment: Fragment
  ) {
    // The fragment's simple class name serves as both tag and back-stack name, so two fragments of
    // one class share them. commitAllowingStateLoss lets the commit run after state is saved, and
    // the change is then lost if the activity is recreated.
    supportFragmentManager.beginTransaction()
      .replace(containerId, fragment, fragment.javaClass.simpleName)
      .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
      .addToBackStack(fragment.javaClass.simpleName)
      .commitAllowingStateLoss()
  }

  protected fun removeFragment() {
    val fragmentManager: FragmentManager =
      supportFragmentManager
    // When only the first added fragment or nothing is on the back stack, the activity finishes
    // instead of popping.
    if (fragmentManager.backStackEntryCount > 1) {
      fragmentManager.popBackStack()
    }else{
      finish()
    }
  }

  /**
   * Either argument or both may be given: both show two toasts, and neither shows nothing.
   */
  protected fun toastError(content: String? = null, res: Int? = null) {
    content?.let { Toasty.error(this, content).show() }
    res?.let { Toasty.error(this, it).show() }
  }

  protected fun toastNormal(content: String? = null, res: Int? = null) {
    content?.let { Toasty.normal(this, content).show() }
    res?.let { Toasty.normal(this, it).show() }
  }

  /**
   * Each state is checked separately, so whichever of refresh or load-more is running ends as a
   * success, and any other state is left alone.
   */
  fun refreshOrLoadSuccess(refresh: SmartRefreshLayout) {
    if (refresh.state == RefreshState.Refreshing) {
      refresh.finishRefresh(true)
    }
    if (refresh.state == RefreshState.Loading) {
      refresh.finishLoadMore(true)
    }
  }

  protected fun refreshOrLoadError(refresh: SmartRefreshLayout) {
    if (refresh.state == RefreshState.Refreshing) {
      refresh.finishRefresh(false)
    }
    if (refresh.state == RefreshState.Loading) {
      refresh.finishLoadMore(false)
    }
  }

   /**
    * Every resource lookup resets the configuration to defaults, including a font scale of 1, so
    * the system font size does not change this screen's text.
    */
   override fun getResources(): Resources {
    val res = super.getResources()
    val newConfig = Configuration()
    newConfig.setToDefaults()
    res.updateConfiguration(newConfig, res.displayMetrics)
    return res
  }
}
