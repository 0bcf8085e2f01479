/*
 * Shows a home screen for recommended books, with an upper carousel of leader-reading books and a
 * lower pager holding one RecommendBookFragment. initData fills the lateinit lists that init and
 * setListener read, so it must run first or those reads throw. getLeaderReadingBookData fetches
 * the carousel data, and loadLeaderReadingViewData builds one page and one indicator dot per book.
 * The page-change listener keeps the leader's avatar, name and selected dot in step with the
 * carousel. Every click handler ignores clicks that come within 800 ms of the last one on the same
 * view, and the sort popup writes its choice into sort and reloads the first fragment.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.custom.baselib.utils.DensityUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.MyPagerAdapter
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.module.good_book_recommend.bean.BookModel
import com.gartatec.soft.swhy.module.good_book_recommend.bean.GoodBookRecommendSortTypeModel
import com.gartatec.soft.swhy.module.good_book_recommend.dialog.GoodBookRecommendHomeSortDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import kotlinx.android.synthetic.main.layout_good_book_recommend_home.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoodBookRecommendHomeActivity : BaseActivityImpl() {
    /**
     * Built lazily, so the dialog and its use of mContext are created only on the first call to
     * getActivityIntroductionInfo.
     */
    private val activityIntroductionDialog: ActivityIntroductionDialog by lazy {
        ActivityIntroductionDialog(
            mContext
        )
    }

    /**
     * Indexed by carousel position in onPageSelected; it holds the fetched list whose order
     * matches views and the dots in ll_container_ll.
     */
    private lateinit var leaderReadingData: List<BookModel>

    lateinit var fragmentList: ArrayList<Fragment>
    private lateinit var views: MutableList<View>

    /**
     * Sort code of the current choice, one of the third values in sortDataList; it starts as "1"
     * to match the entry created with true.
     */
    var sort = "1"
    /**
     * This same list instance is handed to the sort popup each time it opens.
     */
    lateinit var sortDataList: MutableList<GoodBookRecommendSortTypeModel>

    override fun initData() {
        showCustomLoading()
        fragmentList = arrayListOf()
        fragmentList.add(RecommendBookFragment())
        views = mutableListOf()
        sortDataList = mutableListOf()
        sortDataList.add(GoodBookRecommendSortTypeModel("按时间", true, "1"))
        sortDataList.add(GoodBookRecommendSortTypeModel("按阅读量", false, "2"))
        sortDataList.add(GoodBookRecommendSortTypeModel("按评论数", false, "3"))
        leaderReadingData = mutableListOf()
    }

    override fun getContentRes(): Int = R.layout.layout_good_book_recommend_home

    override fun isShowBack(): Boolean = false

    override fun init() {
        setTitleVisible(false)
        // clicks within 800 ms of the last one are ignored
        val backView = findViewById<ImageView>(R.id.book_recommend_iv_back)
        backView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = currentTimeMillis
                finish()
            }
        }
        //设置视图显示内容
        recommend_vp.adapter = MyPagerAdapter(
            supportFragmentManager,
            fragmentList
        )
        // The limit equals the fragment count, here one, so no fragment page is ever destroyed for
        // being offscreen.
        recommend_vp.offscreenPageLimit = fragmentList.size
        setListener()
        getLeaderReadingBookData()
    }

    private var lastSelectPos = 0
    private fun setListener() {
        // clicks within 800 ms of the last one are ignored
        val moreView = findViewById<TextView>(R.id.leader_reader_more)
        moreView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - moreView.lastClickTime > 800L || moreView is Checkable) {
                moreView.lastClickTime = currentTimeMillis
                LeaderReaderListActivity.start(mContext, false, 1)
            }
        }
        val shareView = findViewById<ImageView>(R.id.good_book_recommend_share)
        shareView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - shareView.lastClickTime > 800L || shareView is Checkable) {
                shareView.lastClickTime = currentTimeMillis
                start(PublishRecommendActivity::class.java)
            }
        }
        val searchView = findViewById<TextView>(R.id.tv_search)
        searchView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - searchView.lastClickTime > 800L || searchView is Checkable) {
                searchView.lastClickTime = currentTimeMillis
                // The search flag is true; the default tab is 0 while the fragment page at index 0
                // shows, and 2 for any other index.
                var defaultSelect = if (recommend_vp.currentItem == 0) 0 else 2
                LeaderReaderListActivity.start(mContext, true, defaultSelect)
            }
        }
        val sortView = findViewById<TextView>(R.id.tv_sort)
        sortView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - sortView.lastClickTime > 800L || sortView is Checkable) {
                sortView.lastClickTime = currentTimeMillis
                XPopup.Builder(this@GoodBookRecommendHomeActivity)
                    .popupPosition(PopupPosition.Bottom)
                    .atView(book_recommend_column_cl)
                    .asCustom(
                        GoodBookRecommendHomeSortDialog(
                            mContext,
                            sortDataList
                        ) {
                            // sort is stored whatever page shows, but only the page at index 0
                            // reloads; the cast holds because initData puts a
                            // RecommendBookFragment there.
                            sort = it.sortType
                            if (recommend_vp.currentItem == 0) {
                                (fragmentList[recommend_vp.currentItem] as RecommendBookFragment)
                                    .getRecommendBookListBySort(sort)
                            }
                        }
                    )
                    .show()
            }
        }
        leader_reader_content_vp.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // The header is refreshed before the same-position check, so it updates even when a
            // page is reselected. The dots then swap: moving from 0 to 2 resets dot 0 to normal,
            // marks dot 2 as selected and sets lastSelectPos to 2.
            override fun onPageSelected(position: Int) {
                loadLeaderUserData(leaderReadingData[position])
                if (lastSelectPos == position) return
                val selectView = ll_container_ll.getChildAt(position) as ImageView
                (ll_container_ll.getChildAt(lastSelectPos) as ImageView).setImageResource(R.drawable.good_book_detail_img_status_normal)
                selectView.setImageResource(R.drawable.good_book_detail_img_status_select)
                lastSelectPos = position
            }

        })
        val descView = findViewById<TextView>(R.id.good_book_recommend_activity_desc)
        descView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - descView.lastClickTime > 800L || descView is Checkable) {
                descView.lastClickTime = currentTimeMillis
                getActivityIntroductionInfo()
            }
        }
    }

    /**
     * Both the empty and error callbacks retry the carousel fetch with the loading view shown.
     */
    override fun emptyClickCallback() {
        showCustomLoading()
        getLeaderReadingBookData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getLeaderReadingBookData()
    }

    /**
     * The request runs on the io context. Any exception goes to the handler, which shows the error
     * view, so hideCustomLoading runs only on success. A null data field hides the loading view
     * and leaves the carousel empty.
     */
    private fun getLeaderReadingBookData() = launch(CustomExceptionHandler { showCustomError() }) {
        var resp = withContext(io) {
            HttpRepository.apiService.getGoodBookRecommendListAsync("1", "1", 1)
        }
        hideCustomLoading()
        resp.data?.let {
            loadLeaderReadingViewData(it)
        }
    }

    /**
     * For each book this inflates one page with cover, title, reason and counts, and adds one 6 dp
     * dot with 3 dp margins on each side. The pager adapter is set only after the loop, so
     * getCount sees the full list.
     */
    private fun loadLeaderReadingViewData(data: List<BookModel>) {
        leaderReadingData = data
        for ((index, item) in data.withIndex()) {
            val view = layoutInflater.inflate(R.layout.layout_leader_reader_content_item, null)
            Phoenix.with(view.findViewById<SimpleDraweeView>(R.id.sdv)).load(item.bookCover)
            view.findViewById<TextView>(R.id.tv_book_title).text = item.bookName
            view.findViewById<TextView>(R.id.tv_book_desc).text = item.recommendReason
            view.findViewById<TextView>(R.id.tv_recommend_read_count).text = "已读 ${item.readCount}"
            view.findViewById<TextView>(R.id.tv_recommend_comment_count).text =
                "评论 ${item.commentCount}"
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - view.lastClickTime > 800L || view is Checkable) {
                    view.lastClickTime = currentTimeMillis
                    GoodBookDetailActivity.start(mContext, item.id)
                }
            }
            views.add(view)
            // The first book fills the header here, since the code calls loadLeaderUserData only
            // from this loop and from onPageSelected.
            if (index == 0) {
                loadLeaderUserData(item)
            }
            var imageView = ImageView(mContext)
            val layoutParams =
                LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 6f), DensityUtil.dp2px(mContext, 6f))
            layoutParams.marginStart = DensityUtil.dp2px(mContext, 3f)
            layoutParams.marginEnd = DensityUtil.dp2px(mContext, 3f)
            imageView.layoutParams = layoutParams
            // Only the first dot starts as selected, which matches lastSelectPos starting at 0.
            imageView.setImageResource(if (index == 0) R.drawable.good_book_detail_img_status_select else R.drawable.good_book_detail_img_status_normal)
            ll_container_ll.addView(imageView)
        }
        leader_reader_content_vp.adapter = LeaderReaderContentPagerAdapter()
        // The limit equals the page count, so every page view stays attached once it is created.
        leader_reader_content_vp.offscreenPageLimit = views.size
    }

    private fun loadLeaderUserData(item: BookModel) {
        // An empty head-image URL skips the Phoenix load and goes to setImageURI instead.
        if (item.userHeadImg.isEmpty()) {
            leader_reader_head.setImageURI("")
        } else Phoenix.with(leader_reader_head).load(item.userHeadImg)
        leader_reader_name.text = "领读人：${item.readerUserName}"
    }

    /**
     * The loading view is shown before the request, and the exception handler hides it if the
     * request fails.
     */
    fun getActivityIntroductionInfo() = launch(CustomExceptionHandler { hideLoading() }) {
        showLoading()
        val response = withContext(io) {
            HttpRepository.apiService.getActivityIntroductionInfo()
        }
        hideLoading()
        response.data?.let { data ->
            if (data.size() <= 0) return@launch
            // Only the first element is used; its "description" field is read as a string and set
            // on the dialog after show.
            data[0].asJsonObject.let {
                activityIntroductionDialog.show()
                activityIntroductionDialog.setContent(it["description"].asString)
            }
        }
    }

    /**
     * The pages are the views built in loadLeaderReadingViewData. instantiateItem returns the view
     * itself, so isViewFromObject can compare by equality. destroyItem only detaches the view, and
     * views keeps it so the same instance is added back later.
     */
    inner class LeaderReaderContentPagerAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return views.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

    }
}
