/*
 * Drives the home tab: a RecyclerView whose header holds two image banners, four shortcut entries
 * and a horizontal list, followed by column rows built from one home-data request. initData must
 * run before init, because init and initHeaderView read the lateinit adapters, lists and
 * UpdateUtils that initData creates. init wires up the views, then starts three coroutines without
 * waiting on any of them: the birthday check, loadHomeData and the update check. loadHomeData
 * refills the lists that the banners, adapters and click listeners read by position, and
 * pull-to-refresh and the error view's retry both run it again. A scroll listener fades the top
 * bar from transparent to white as the list moves.
 */
package com.gartatec.soft.swhy.module.home

import android.Manifest
import android.graphics.Color
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.DensityUtil
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseFragmentImpl
import com.gartatec.soft.swhy.common.BeltFrescoImageLoader
import com.gartatec.soft.swhy.common.FrescoImageLoader
import com.gartatec.soft.swhy.common.MyUtils
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.column_ghdt.GhdtActivity
import com.gartatec.soft.swhy.module.home_activity.BeltActivity
import com.gartatec.soft.swhy.module.information.InformationListActivity
import com.gartatec.soft.swhy.module.integral_sign.IntegralSignActivity
import com.gartatec.soft.swhy.module.post_achievement.PostAchievementActivity
import com.gartatec.soft.swhy.module.search.SearchActivity
import com.gartatec.soft.swhy.module.service.ServiceActivity
import com.gartatec.soft.swhy.module.style_club.StyleClubActivity
import com.gartatec.soft.swhy.module.user_msg.MsgListActivity
import com.gartatec.soft.swhy.module.version_update.UpdateUtils
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.weight.CustomBanner
import com.gartatec.soft.swhy.weight.HaveImgHintDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.BannerConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class MainFragment : BaseFragmentImpl() {

    /**
     * Items behind the header banner's pages. Banner clicks index this list by page position, so
     * it must stay in the same order as the covers passed to banner.update.
     */
    lateinit var headerBannerData: ArrayList<BannerModel>
    /**
     * Plays the same role for the belt banner, and keeps its last value when the server sends no
     * belt items.
     */
    lateinit var beltBannerData: ArrayList<BannerModel>
    /**
     * Both banners are looked up from the header in initHeaderView, so they are null before that
     * and every use goes through ?.
     */
    private var banner: CustomBanner? = null
    private var beltBanner: Banner? = null
    /**
     * One list object shared with HomeAdapter; loadHomeData clears and refills it rather than
     * replacing it.
     */
    private lateinit var columnData: ArrayList<HomeModel>
    private lateinit var homeAdapter: HomeAdapter
    private lateinit var viewHeader: View
    private lateinit var updateUtils: UpdateUtils

    /**
     * Backing list of HomeStAdapter. loadHomeData refills it in place, and the item click listener
     * reads it by position.
     */
    private lateinit var stDataList: MutableList<BannerModel>
    private lateinit var stAdapter: HomeStAdapter
    private var stRv: RecyclerView? = null
    /**
     * Shown or hidden as a whole, depending on whether the server sends any items for stRv.
     */
    private var stGroup: Group? = null

    override fun getContentRes(): Int = R.layout.layout_main

    override fun initData() {

        // The loading view stays up until loadHomeData either succeeds or runs its error handler.
        showCustomLoading()
        columnData = ArrayList()
        headerBannerData = ArrayList()
        beltBannerData = ArrayList()

        homeAdapter = HomeAdapter(columnData).apply {
            // tv_more views must carry their row's HomeModel as the view tag, since the cast
            // throws for any other tag. The title and id of that column choose which list opens.
            onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, _ ->
                when (view?.id) {
                    R.id.tv_more -> {
                        (view.tag as HomeModel).apply {
                            InformationListActivity.start(mContext, columnTitle, columnId, "")
                        }
                    }
                }
            }
        }

        updateUtils = UpdateUtils(mContext, childFragmentManager)

        stDataList = ArrayList()
        stAdapter = HomeStAdapter(stDataList)
        // Items without a jumpUrl ignore taps. Otherwise MyUtils.jump gets the item plus a
        // callback that loads belt-activity data titled with the item.
        stAdapter.setOnItemClickListener { _, _, position ->
            stDataList[position].apply {
                if (jumpUrl.isNullOrEmpty()) {
                    return@setOnItemClickListener
                } else {
                    MyUtils.jump(mContext, jumpUrl, this) {
                        skipToBeltActivity(title)
                    }
                }
            }
        }
    }

    /**
     * Total vertical scroll since the listener was added, built by summing each dy; updateTop
     * picks the top-bar style from it.
     */
    var mDistanceY = 0f
    override fun init() {

        // The header must exist before addHeaderView below, because viewHeader is lateinit.
        initHeaderView()
        CommonUtils.setRefreshAttribute(mContext,requireView().findViewById(R.id.main_refresh))

        requireView().findViewById<RecyclerView>(R.id.main_rv).layoutManager = LinearLayoutManager(mContext)
        homeAdapter.addHeaderView(viewHeader)
        requireView().findViewById<RecyclerView>(R.id.main_rv).adapter = homeAdapter
        updateTop()

        // Pull-to-refresh runs the same request again, and loadHomeData ends the refresh through
        // refreshOrLoadSuccess or refreshOrLoadError.
        requireView().findViewById<SmartRefreshLayout>(R.id.main_refresh).setOnRefreshListener {
            loadHomeData()
        }
        requireView().findViewById<TextView>(R.id.main_search_tv).apply {
            setOnClickListener {
                // 800ms 内的重复点击不处理
                val currentTimeMillis = System.currentTimeMillis()
                // lastClickTime is kept on this view, so only its own taps within 800 ms are
                // dropped. Only a Checkable view skips the check.
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    start(SearchActivity::class.java)
                }
            }
        }
        // Uses the same 800 ms repeat-tap guard as the search box.
        requireView().findViewById<ImageView>(R.id.main_msg).apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    start(MsgListActivity::class.java)
                }
            }
        }
        // Uses the same guard; the tap starts the daily sign-in check in getAllIntegral.
        requireView().findViewById<ImageView>(R.id.main_integral_iv).apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    getAllIntegral()
                }
            }
        }

        // These three calls each launch their own coroutine and return at once, so the home
        // request does not wait for the birthday check.
        getUserIsBirthday()

        loadHomeData()

        checkUpdate()

    }

    private fun updateTop() {
         // Each scroll picks one of four bands by comparing mDistanceY with topDistance, which is
         // 75 dp in pixels.
         requireView().findViewById<RecyclerView>(R.id.main_rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
             override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                 super.onScrolled(recyclerView, dx, dy)
                 mDistanceY += dy
                 val topDistance = DensityUtil.dp2px(mContext, 75f)
                 // A float that is truncated by toInt when used as the alpha. If topDistance is
                 // 225 px and mDistanceY is 90, it gives 255*90/225 = 102.
                 val percent = 255 * (mDistanceY / topDistance)

                 // At or above the top, the search box and message icon are white, the bar takes
                 // this alpha and the divider is hidden.
                 if (mDistanceY <= 0) {
                     // Search-box changes are posted to the TextView's queue, so they apply on a
                     // later main-thread pass, while the other changes apply at once.
                     requireView().findViewById<TextView>(R.id.main_search_tv).post {
                         requireView().findViewById<TextView>(R.id.main_search_tv).setTextColor(Color.WHITE)
                         requireView().findViewById<TextView>(R.id.main_search_tv).setCompoundDrawables(null, null, CommonUtils.getResDrawable(mContext, R.mipmap.search_white), null)
                         requireView().findViewById<TextView>(R.id.main_search_tv).setBackgroundResource(R.drawable.home_top_search_bg)
                     }
                     requireView().findViewById<ImageView>(R.id.main_msg).setImageResource(R.mipmap.msg_white)
                     requireView().findViewById<ConstraintLayout>(R.id.top_cl).setBackgroundColor(Color.argb(percent.toInt(), 255, 255, 255))
                     requireView().findViewById<View>(R.id.line_view).visibility = View.GONE
                 } else if (mDistanceY >= topDistance - 35 && mDistanceY < topDistance) {
                     requireView().findViewById<TextView>(R.id.main_search_tv).post {
                         requireView().findViewById<TextView>(R.id.main_search_tv).setTextColor(Color.parseColor("#999999"))
                         requireView().findViewById<TextView>(R.id.main_search_tv).setBackgroundResource(R.drawable.home_top_search_bg_white)
                         requireView().findViewById<TextView>(R.id.main_search_tv).setCompoundDrawables(null, null, CommonUtils.getResDrawable(mContext, R.mipmap.search_gray), null)
                     }
                     requireView().findViewById<ImageView>(R.id.main_msg).setImageResource(R.mipmap.msg_black)
                 } else if (mDistanceY > 0 && mDistanceY < topDistance - 35) {
                     requireView().findViewById<TextView>(R.id.main_search_tv).post {
                         requireView().findViewById<TextView>(R.id.main_search_tv).setTextColor(Color.WHITE)
                         requireView().findViewById<TextView>(R.id.main_search_tv).setBackgroundResource(R.drawable.home_top_search_bg)
                         requireView().findViewById<TextView>(R.id.main_search_tv).setCompoundDrawables(null, null, CommonUtils.getResDrawable(mContext, R.mipmap.search_white), null)
                     }

                     requireView().findViewById<ConstraintLayout>(R.id.top_cl).setBackgroundColor(Color.argb(percent.toInt(), 255, 255, 255))

                     requireView().findViewById<ImageView>(R.id.main_msg).setImageResource(R.mipmap.msg_white)
                     requireView().findViewById<View>(R.id.line_view).visibility = View.GONE
                 } else {
                     requireView().findViewById<View>(R.id.line_view).visibility = View.VISIBLE
                     requireView().findViewById<TextView>(R.id.main_search_tv).post {
                         requireView().findViewById<TextView>(R.id.main_search_tv).setTextColor(Color.parseColor("#999999"))
                         requireView().findViewById<TextView>(R.id.main_search_tv).setCompoundDrawables(null, null, CommonUtils.getResDrawable(mContext, R.mipmap.search_gray), null)
                         requireView().findViewById<TextView>(R.id.main_search_tv).setBackgroundResource(R.drawable.home_top_search_bg_white)
                     }
                     requireView().findViewById<ImageView>(R.id.main_msg).setImageResource(R.mipmap.msg_black)

                     requireView().findViewById<ConstraintLayout>(R.id.top_cl).setBackgroundColor(Color.WHITE)
                 }
             }

         })
    }

    private fun initHeaderView() {
        // Inflated with no parent, so it gets its layout params only once homeAdapter adds it as a
        // header.
        viewHeader = layoutInflater.inflate(R.layout.layout_main_header, null)

        banner = viewHeader.findViewById(R.id.main_banner)
        beltBanner = viewHeader.findViewById(R.id.main_belt_banner)
        setBannerAttribute()
        // The height keeps a 750:180 ratio to screen width: a width of 1080 px gives 194400/750,
        // which integer division cuts to 259.
        beltBanner?.layoutParams?.height = DensityUtil.getScreenWidth(mContext) * 180 / 750
        beltBanner?.setBannerStyle(BannerConfig.NOT_INDICATOR)
        beltBanner?.setDelayTime(8000)
        beltBanner?.setImageLoader(BeltFrescoImageLoader())

        // Each of the four shortcut entries opens its own activity behind the same 800 ms
        // repeat-tap check.
        viewHeader.findViewById<View>(R.id.column1).apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    start(GhdtActivity::class.java)
                }
            }
        }
        viewHeader.findViewById<View>(R.id.column2).apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    start(ServiceActivity::class.java)
                }
            }
        }
        viewHeader.findViewById<View>(R.id.column3).apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    start(PostAchievementActivity::class.java)
                }
            }
        }
        viewHeader.findViewById<View>(R.id.column4).apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    start(StyleClubActivity::class.java)
                }
            }
        }

        // A page with an empty jumpUrl is display-only. Otherwise the click position selects the
        // item from beltBannerData for MyUtils.jump.
        beltBanner?.setOnBannerListener {
            beltBannerData[it].let { bannerItem ->
                if (bannerItem.jumpUrl.isEmpty()) {
                    return@setOnBannerListener
                }
                MyUtils.jump(mContext, bannerItem.jumpUrl, bannerItem) {
                    skipToBeltActivity(bannerItem.title)
                }
            }
        }

        // The main banner uses the same handling, over headerBannerData.
        banner?.setOnBannerListener {
            headerBannerData[it].let { bannerItem ->
                if (bannerItem.jumpUrl.isEmpty()) {
                    return@setOnBannerListener
                }
                MyUtils.jump(mContext, bannerItem.jumpUrl, bannerItem) {
                    skipToBeltActivity(bannerItem.title)
                }
            }
        }

        // stRv scrolls horizontally and shares stAdapter, which was built in initData.
        stRv = viewHeader.findViewById(R.id.st_rv)
        stGroup = viewHeader.findViewById(R.id.st_group)
        stRv?.apply {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            adapter = stAdapter
        }
    }

    private fun setBannerAttribute() {
        // The height keeps a 750:450 ratio, so a screen 1080 px wide gives 648 px.
        banner?.layoutParams?.height = DensityUtil.getScreenWidth(mContext) * 450 / 750
        banner?.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banner?.setIndicatorGravity(BannerConfig.RIGHT)
        banner?.setDelayTime(8000)
        banner?.setImageLoader(FrescoImageLoader())
    }

    /**
     * The error view's retry shows loading again and repeats the home request.
     */
    override fun errorClickCallback() {
        showCustomLoading()
        loadHomeData()
    }

    override fun emptyClickCallback() {

    }

    private fun loadHomeData(): Job {
        // On failure this handler shows the error message, ends the refresh as failed and shows
        // the error view for columnData.
        return launch(CustomExceptionHandler   {
            toastError(it.msg)
            refreshOrLoadError(requireView().findViewById(R.id.main_refresh))
            showCustomError(columnData)
        }) {
            // Only the request runs on io. The rest of the block resumes on the launching context,
            // where it updates the views.
            val result = withContext(io) {
                HttpRepository.apiService.getHomeDataAsync()
            }
            // Loading and refresh end as soon as a response arrives, even when result.data is
            // null.
            hideCustomLoading()
            refreshOrLoadSuccess(requireView().findViewById(R.id.main_refresh))

            result.data?.also {
                // A null header list keeps the previous banner data; a non-null one replaces both
                // the list and the shown covers.
                it.headerBannerList?.also { headerBanners ->
                    headerBannerData = headerBanners

                    // The banner receives only each item's cover, in the same order as
                    // headerBannerData, so click positions map back to items.
                    val currentList = ArrayList<Any?>()
                    for (bannerItem in headerBanners) {
                        currentList.add(bannerItem.cover)
                    }
                    banner?.update(currentList)
                }

                // A null or empty belt list hides the belt banner and leaves beltBannerData as it
                // was.
                if (it.beltBannerList.isNullOrEmpty()) {
                    beltBanner?.visibility = View.GONE
                } else {
                    beltBanner?.visibility = View.VISIBLE
                    it.beltBannerList?.also { beltBanners ->
                        beltBannerData = beltBanners

                        val currentList = ArrayList<Any?>()
                        for (bannerItem in beltBanners) {
                            currentList.add(bannerItem.cover)
                        }
                        beltBanner?.update(currentList)
                    }
                }


                // A null column list leaves the previous rows in place.
                it.columnDataList?.also { columns ->
                    columnData.clear()

                    // Each column becomes two adapter rows: a title row (HEADER) and a news row
                    // (NEWS). Three columns give six rows.
                    for (column in columns) {
                        // Each column becomes two rows: a HEADER row with the title and id, then a
                        // NEWS row with its news list. Three columns give six rows.
                        HomeModel().let { titleRow ->
                            titleRow.showType = HomeModel.HEADER
                            titleRow.columnTitle = column.columnTitle
                            titleRow.columnId = column.columnId
                            columnData.add(titleRow)

                            with(HomeModel()) {
                                showType = HomeModel.NEWS
                                newsList = column.newsList
                                columnData.add(this)
                            }
                        }
                    }
                    // Hands the adapter the same list object it already holds, after the in-place
                    // rebuild.
                    homeAdapter.setNewData(columnData)
                }

                // With no items, the whole group is hidden and stDataList keeps its previous
                // contents.
                if (it.stDataList.isNullOrEmpty()) {
                    stGroup?.visibility = View.GONE
                } else {
                    stGroup?.visibility = View.VISIBLE

                    it.stDataList?.also { stList ->
                        stDataList.clear()
                        stDataList.addAll(stList)
                        stAdapter.setNewData(stDataList)
                    }
                }

            }
        }

    }

    /**
     * Shows loading while fetching belt-activity info, then opens BeltActivity with the given
     * title only when data is non-null. On failure it hides loading and shows a toast.
     */
    fun skipToBeltActivity(title: String): Job {
        return launch(CustomExceptionHandler  {
            hideLoading()
            toastError(it.msg)
        }) {
            showLoading()
            val result = withContext(io) {
                HttpRepository.apiService.getBeltActivityInfoAsync()
            }
            hideLoading()
            result.data?.also {
                BeltActivity.start(mContext, title, it)
            }
        }
    }

    /**
     * 每日签到
     */
    fun getAllIntegral(): Job {
        // On failure the handler hides loading and shows the error message.
        return launch(CustomExceptionHandler   {
                hideLoading()
                toastError(it.msg)
            }
        ) {
            showLoading()

            withContext(io) {
                HttpRepository.apiService.getAllPointsAsync()
            }.also {
                hideLoading()

                // Code 210 shows a hint dialog with the server's message, whose callback calls
                // MyUtils.openWxMiddle. Any other code opens IntegralSignActivity.
                if (210 == it.code) {
                    CommonUtils.getHintDialog(mContext, it.msg) {

                        MyUtils.openWxMiddle(mContext)

                    }.show()

                } else {
                    start(IntegralSignActivity::class.java)
                }

            }
        }
    }

    //检查版本更新
    private fun checkUpdate() {
        // UpdateUtils decides whether an update exists, and its callback hands over the download
        // URL.
        updateUtils.checkUpdate(this) {
            downloadApk(it)
        }
    }

    //下载
    private fun downloadApk(downLoadUrl: String) {
        // Requires external-storage read and write permissions. The rationale step calls
        // request.proceed at once, so no explanation is shown. Denial or never-ask-again shows a
        // toast, and only a grant starts the download.
        withPermissionsCheck(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = { request ->
                requestPermission(request)
            },
            onNeverAskAgain = {
                downloadApkDenied()
            },
            onPermissionDenied = {
                downloadApkDenied()
            }
        ) {
            updateUtils.downloadApk(this, downLoadUrl)
        }
    }

    private fun downloadApkDenied() {
        toastError("没有文件读写权限!")
    }

    /**
     * 请求权限时调用，要求用户给予足够信息锁申请权限
     */
    private fun requestPermission(request: PermissionRequest) {
        //此时继续请求权限
        request.proceed()
    }


    private fun getUserIsBirthday(): Job {
        // The handler is empty, so a failed birthday check is silent and shows no loading or
        // message.
        return launch(CustomExceptionHandler {  }) {

            withContext(Dispatchers.IO) {
                HttpRepository.apiService.isBirthdayAsync()
            }.also {
                // Only status "1" shows the greeting, which includes the points value from the
                // response.
                it.data?.also { birthday ->
                    if ("1" == birthday.status) {

                        showBirthDayDialog("祝您生日快乐!\n恭喜您获得生日积分${birthday.points}分")

                    }

                }
            }
        }
    }

    private fun showBirthDayDialog(hintData: String) {
        // Built with both cancel flags set to false, so the greeting stays until the dialog itself
        // closes it.
        HaveImgHintDialog.Builder()
            .setImgRes(R.mipmap.birthday_icon)
            .setMCancelable(false)
            .setMCanceledOnTouchOutside(false)
            .setShowHintStr(hintData)
            .build(mContext)
            .show()
    }

}
