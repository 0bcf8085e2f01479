/*
 * Shows one recommended book's details and its paged comments in a single RecyclerView, whose
 * header holds the cover image pager, the book fields, the recommender and the book's like
 * control. initData inflates the header, looks up its views and wires the comment popup and
 * load-more; init then attaches the adapter, starts the scroll-driven title bar fade and requests
 * the detail and the first comment page. getBookDetailData stores the response in detailModel and
 * loadData renders it into the header. getCommentList and success share the page counter to
 * replace or append comments and to decide whether load-more stays enabled. Likes on the book and
 * on single comments change local flags and count strings and send a request to the server.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.custom.baselib.utils.DensityUtil
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.facebook.fresco.helper.photoview.entity.PhotoInfo
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.common.MyUtils
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.module.good_book_recommend.adapter.GoodBookDetailCommentAdapter
import com.gartatec.soft.swhy.module.good_book_recommend.bean.BookModel
import com.gartatec.soft.swhy.module.good_book_recommend.bean.GoodBookDetailCommentModel
import com.gartatec.soft.swhy.module.good_book_recommend.dialog.GoodBookDetailCommentBottomPop
import com.gartatec.soft.swhy.weight.MyAdapterLoadMoreView
import com.gartatec.soft.swhy.weight.MyPictureBrowseActivity
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.layout_good_book_detail.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoodBookDetailActivity : BaseActivityImpl() {
    private var commentPop: GoodBookDetailCommentBottomPop? = null
    /**
     * Read from the "book_id" extra, falling back to "" when it is absent, and passed unchanged to
     * the detail, comment and popup calls.
     */
    private var bookId: String = ""
    private lateinit var commentAdapter: GoodBookDetailCommentAdapter
    /**
     * Backing list for the comment adapter; page 1 replaces its content, later pages append to it,
     * and commentLike indexes into it by position.
     */
    private var dataList = mutableListOf<GoodBookDetailCommentModel>()
    /**
     * Null until the detail request returns data; loadData and doZan do nothing while it is null.
     */
    private var detailModel: BookModel? = null

    private lateinit var imgVp: ViewPager2
    private lateinit var tvBookName: TextView
    private lateinit var tvBookAuthor: TextView
    private lateinit var tvBookPublisher: TextView
    private lateinit var tvImgCount: TextView
    private lateinit var containerLl: LinearLayout
    private lateinit var recommendUserHead: SimpleDraweeView
    private lateinit var recommendUserName: TextView
    private lateinit var tvBookDesc: TextView
    private lateinit var tvReadingCount: TextView
    private lateinit var tvZanCount: TextView
    private lateinit var ivZan: ImageView
    /**
     * Nullable, unlike the other header views, and only touched through safe calls.
     */
    private var tvCompanyLabel: TextView? = null
    private var tvCompany: TextView? = null

    /**
     * Image URLs split from pictureMatching; the pager, the dot indicators and the counter all
     * size themselves from this list, and photoInfoList is filled in the same order so that
     * browser positions match pager positions.
     */
    private var coverList = arrayListOf<String>()
    /**
     * Running sum of every dy; the fade compares it with the header image height.
     */
    private var mDistanceY = 0F // 滑动的距离
    /**
     * Index of the highlighted dot, so a page change only has to reset the previous dot.
     */
    private var lastSelectPos = 0

    /**
     * Next comment page to request; it starts at 1, success advances it, and the popup's second
     * callback resets it to 1.
     */
    internal var page = 1

    override fun getContentRes(): Int {
        return R.layout.layout_good_book_detail
    }

    override fun isShowBack(): Boolean {
        return false
    }

    override fun initData() {
        bookId = intent.getStringExtra("book_id") ?: ""

        val headerView = layoutInflater.inflate(R.layout.layout_good_book_detail_top, null)

        commentAdapter = GoodBookDetailCommentAdapter(dataList)
        // The detail block is the adapter's header, so it scrolls together with the comments. All
        // of its views are looked up from headerView, not from the activity.
        commentAdapter.addHeaderView(headerView)
        imgVp = headerView.findViewById<ViewPager2>(R.id.img_vp)
        // 图片区域宽高比 750:1000
        imgVp.layoutParams.height = DensityUtil.getScreenWidth(mContext) * 1000 / 750
        tvBookName = headerView.findViewById<TextView>(R.id.tv_book_name)
        tvBookAuthor = headerView.findViewById<TextView>(R.id.tv_book_author)
        tvBookPublisher = headerView.findViewById<TextView>(R.id.tv_book_publisher)
        tvImgCount = headerView.findViewById<TextView>(R.id.tv_img_count)
        containerLl = headerView.findViewById<LinearLayout>(R.id.ll_container_ll)
        recommendUserHead = headerView.findViewById<SimpleDraweeView>(R.id.sdv_head)
        recommendUserName = headerView.findViewById<TextView>(R.id.tv_recommend_user_name)
        tvBookDesc = headerView.findViewById<TextView>(R.id.tv_book_desc)
        tvReadingCount = headerView.findViewById<TextView>(R.id.tv_reading_count)
        tvZanCount = headerView.findViewById<TextView>(R.id.tv_zan_count)
        ivZan = headerView.findViewById<ImageView>(R.id.iv_zan)
        tvCompanyLabel = headerView.findViewById(R.id.tv_recommend_user_company_)
        tvCompany = headerView.findViewById(R.id.tv_recommend_user_company)

        val zanView = headerView.findViewById<ConstraintLayout>(R.id.ll_zan)
        zanView.setOnClickListener {
            // 800ms 内忽略重复点击
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is kept on the view itself. For clicks at 0, 500 and 900 ms, the first
            // passes, the second is dropped (500 is not > 800), and the third passes (900 - 0 >
            // 800); a Checkable view always passes.
            if (currentTimeMillis - zanView.lastClickTime > 800L || zanView is Checkable) {
                zanView.lastClickTime = currentTimeMillis
                doZan()
            }
        }

        // Built once with this book id and "0". The first lambda shows loading; the second takes a
        // message, hides loading, resets page to 1, reloads the comments and toasts the message;
        // the third hides loading and toasts its message.
        commentPop = XPopup.Builder(mContext).autoOpenSoftInput(true)
            .asCustom(
                GoodBookDetailCommentBottomPop(
                    mContext,
                    this,
                    bookId, "0", {
                        showLoading()
                    }, {
                        hideLoading()
                        page = 1
                        getCommentList()
                        toastNormal(it)
                    }, {
                        hideLoading()
                        hideLoading()
                        toastNormal(it)
                    }
                )
            ) as GoodBookDetailCommentBottomPop
        // 加载更多
        commentAdapter.setLoadMoreView(MyAdapterLoadMoreView())
        // Each load-more request fetches the current page, which success has already moved past
        // the last page it loaded.
        commentAdapter.setOnLoadMoreListener({
            getCommentList()
        }, comment_rv)
        // Only the tv_zan child is handled, and its position is passed straight to commentLike,
        // which uses it to index dataList.
        commentAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_zan -> {
                    commentLike(position)
                }
            }
        }
    }

    override fun init() {
        setTitleVisible(false)

        // Loading stays visible until getBookDetailData either hides it or switches to the error
        // state.
        showCustomLoading()

        val backView = findViewById<ImageView>(R.id.book_detail_iv_back)
        backView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = currentTimeMillis
                finish()
            }
        }

        comment_rv.layoutManager = LinearLayoutManager(mContext)
        comment_rv.adapter = commentAdapter
        updateTop()

        val writeCommentView = tv_write_comment
        writeCommentView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - writeCommentView.lastClickTime > 800L || writeCommentView is Checkable) {
                writeCommentView.lastClickTime = currentTimeMillis
                commentPop?.show()
            }
        }

        // The detail and the first comment page are requested independently; they share only
        // bookId.
        getBookDetailData()
        getCommentList()
    }

    /**
     * Retrying from the empty state, like retrying from the error state, re-requests only the
     * detail and not the comments.
     */
    override fun emptyClickCallback() {
        showCustomLoading()
        getBookDetailData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getBookDetailData()
    }

    /**
     * Pager adapter for the cover images: one full-size SimpleDraweeView per entry of coverList,
     * with FOCUS_CROP so each image fills the 750:1000 area.
     */
    inner class ImagePageAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val simpleDraweeView = SimpleDraweeView(mContext)
            simpleDraweeView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            val hierarchy = simpleDraweeView.hierarchy
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
            return ViewHolder(simpleDraweeView)
        }

        override fun getItemCount(): Int {
            return coverList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Tapping a page opens the picture browser with the whole photoInfoList and this
            // index, so the browser starts on the tapped image.
            Phoenix.with((holder.view as SimpleDraweeView)).load(coverList[position])
            val itemView = holder.itemView
            itemView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - itemView.lastClickTime > 800L || itemView is Checkable) {
                    itemView.lastClickTime = currentTimeMillis
                    val intent = Intent(mContext, MyPictureBrowseActivity::class.java)
                    intent.putParcelableArrayListExtra("photoData", photoInfoList)
                    intent.putExtra("isAnimation", false)
                    intent.putExtra("position", position)
                    mContext.startActivity(intent)
                }
            }
        }

    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Keeps the dot indicators and the "n/total" counter in step with the pager; registered in
     * loadData and unregistered in onDestroy.
     */
    private val pageCallBack = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // The redraw is skipped when the page is unchanged, as on the first callback at 0.
            // Moving from 0 to 2 with 5 images resets dot 0, selects dot 2, sets lastSelectPos to
            // 2 and shows "3/5".
            if (lastSelectPos != position) {
                val nowSelect = containerLl.getChildAt(position) as ImageView
                val lastSelect = containerLl.getChildAt(lastSelectPos) as ImageView
                lastSelect.setImageResource(R.drawable.good_book_detail_img_status_normal)
                nowSelect.setImageResource(R.drawable.good_book_detail_img_status_select)
                lastSelectPos = position
            }
            tvImgCount.text = "${(position + 1)}/${coverList.size}"
        }
    }

    /**
     * imgVp is assigned in initData, before this can run.
     */
    override fun onDestroy() {
        imgVp.unregisterOnPageChangeCallback(pageCallBack)
        super.onDestroy()
    }

    internal var photoInfoList = arrayListOf<PhotoInfo>()

    /**
     * Renders detailModel into the header and the title bar; it is called only after
     * getBookDetailData has stored non-null data.
     */
    internal fun loadData() {
        detailModel?.apply {
            pictureMatching?.let {
                if (it.isNotEmpty()) {
                    // pictureMatching is comma-separated and empty pieces are dropped, so
                    // "a.jpg,,b.jpg," yields two images.
                    it.split(",").filter { data ->
                        data.isNotEmpty()
                    }.let { list ->
                        if (list.isNotEmpty()) {
                            list.forEach {
                                coverList.add(it)

                                photoInfoList.add(PhotoInfo().apply {
                                    originalUrl = it
                                    thumbnailUrl = it
                                })
                            }
                        }
                    }
                }
            }
            imgVp.adapter = ImagePageAdapter()
            // With one image or none, offscreenPageLimit is left at the pager's default.
            if (coverList.size > 1) {
                // 保留所有页
                imgVp.offscreenPageLimit = coverList.size
            }
            imgVp.registerOnPageChangeCallback(pageCallBack)

            containerLl.removeAllViews()
            // One 6dp dot with 3dp side margins is added per image. The first dot starts selected,
            // which matches the pager starting at page 0 and lastSelectPos starting at 0.
            for (i in coverList.indices) {
                val statusImg = ImageView(mContext)
                val layoutParam = LinearLayout.LayoutParams(
                    DensityUtil.dp2px(mContext, 6f),
                    DensityUtil.dp2px(mContext, 6f)
                )
                layoutParam.marginStart = DensityUtil.dp2px(mContext, 3f)
                layoutParam.marginEnd = DensityUtil.dp2px(mContext, 3f)
                statusImg.layoutParams = layoutParam
                statusImg.setImageResource(
                    if (i == 0) R.drawable.good_book_detail_img_status_select else R.drawable.good_book_detail_img_status_normal
                )
                containerLl.addView(statusImg)
            }
            tvImgCount.text = "1/${coverList.size}"

            findViewById<TextView>(R.id.book_detail_title).text = bookName

            tvBookName.text = "作品：$bookName"
            tvBookAuthor.text = "作者：$author"
            tvBookPublisher.text = "出版社：$publishName"

            Phoenix.with(recommendUserHead).load(userHeadImg)
            recommendUserName.text = "推荐人：$userName"

            // The leading full-width spaces indent the first line of the reason text.
            tvBookDesc.text = "　　$recommendReason"

            tvReadingCount.text = readCount
            // A missing count is written back as "0", so the toInt call in doZan has a number to
            // parse.
            zanCount = if (zanCount.isNullOrEmpty()) "0" else zanCount
            tvZanCount.text = zanCount
            // Any value other than "1" or "0" leaves the icon as the layout set it.
            if (isZan == "1") {
                ivZan.setImageResource(R.mipmap.good_book_detail_zaned)
            } else if (isZan == "0") {
                ivZan.setImageResource(R.mipmap.good_book_detail_zan)
            }

            findViewById<TextView>(R.id.tv_comment_count).text = commentCount

            // The company text and its label are hidden together when company is null or empty.
            tvCompany?.text = company
            tvCompany?.setVisibility(if (company.isNullOrEmpty()) View.GONE else View.VISIBLE)
            tvCompanyLabel?.setVisibility(if (company.isNullOrEmpty()) View.GONE else View.VISIBLE)
        }
    }

    /**
     * The top bar fades in as the list scrolls: alpha rises from 0 to 255 while mDistanceY goes
     * from 0 to the image height minus the bar height. At or past that point the bar turns opaque
     * white, the back icon turns black and the divider shows; below it the back icon stays white
     * and the divider is hidden. For an image of 1440 px and a bar of 200 px, total is 1240, so
     * mDistanceY = 620 gives scale 0.5 and alpha 127.
     */
    private fun updateTop() {
        comment_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                mDistanceY += dy
                val total = imgVp.measuredHeight - good_book_detail_top_cl.measuredHeight
                val scale = mDistanceY / total
                val alpha = (255 * scale).toInt()
                if (mDistanceY >= total) {
                    good_book_detail_top_cl.setBackgroundColor(Color.argb(255, 255, 255, 255))
                    findViewById<ImageView>(R.id.book_detail_iv_back).setImageDrawable(
                        MyUtils.tintDrawable(
                            findViewById<ImageView>(R.id.book_detail_iv_back).drawable,
                            ColorStateList.valueOf(Color.BLACK)
                        )
                    )
                    findViewById<View>(R.id.book_recommend_top_line).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.book_detail_title).setTextColor(
                        Color.argb(255, 0, 0, 0)
                    )
                } else {
                    good_book_detail_top_cl.setBackgroundColor(Color.argb(alpha, 255, 255, 255))
                    findViewById<ImageView>(R.id.book_detail_iv_back).setImageDrawable(
                        MyUtils.tintDrawable(
                            findViewById<ImageView>(R.id.book_detail_iv_back).drawable,
                            ColorStateList.valueOf(Color.WHITE)
                        )
                    )
                    findViewById<View>(R.id.book_recommend_top_line).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.book_detail_title).setTextColor(
                        Color.argb(alpha, 0, 0, 0)
                    )
                }
            }
        })
    }

    /**
     * The like state on the book is toggled locally first and the request is sent on io
     * afterwards; on failure the handler only toasts the message, and the changed local state
     * stays as it is.
     */
    internal fun doZan() = launch(CustomExceptionHandler {
        toastNormal(it.msg)
    }) {
        detailModel?.let { model ->
            var zanCount = model.zanCount.toInt()
            // For "0" the count goes up by one and the icon shows liked. For "1" the count goes
            // down by one but not below zero, so a count of "5" becomes "4" and isZan becomes "0".
            if (model.isZan == "0") {
                tvZanCount.text = "${(zanCount + 1)}"
                ivZan.setImageResource(R.mipmap.good_book_detail_zaned)
                model.isZan = "1"
                model.zanCount = "${(zanCount + 1)}"
            } else if (model.isZan == "1") {
                if (zanCount > 0) {
                    tvZanCount.text = "${(zanCount - 1)}"
                    model.zanCount = "${(zanCount - 1)}"
                }
                ivZan.setImageResource(R.mipmap.good_book_detail_zan)
                model.isZan = "0"
            }
            withContext(io) {
                HttpRepository.apiService.goodBookDetailLike(model.id)
            }
        }
    }

    /**
     * Any failure switches the screen to the error state, whose retry calls errorClickCallback.
     * When data is null, loading is hidden and nothing is rendered.
     */
    private fun getBookDetailData() = launch(CustomExceptionHandler {
        showCustomError()
    }) {
        val response = withContext(io) {
            HttpRepository.apiService.getBookDetailData(bookId)
        }
        hideCustomLoading()
        if (null != response.data) {
            detailModel = response.data
            loadData()
        }
    }

    /**
     * On failure this only ends a pending load-more so it can be triggered again; page is not
     * changed.
     */
    private fun getCommentList() = launch(CustomExceptionHandler {
        if (commentAdapter.isLoading) {
            commentAdapter.loadMoreComplete()
        }
    }) {
        val response = withContext(io) {
            HttpRepository.apiService.getGoodBookCommentList(
                bookId, page
            )
        }
        if (null != response.data) {
            // Clearing on page 1 makes a reload after posting a comment replace the list instead
            // of appending a second copy.
            if (page == 1) {
                dataList.clear()
            }
            dataList.addAll(response.data!!)
            commentAdapter.setNewData(dataList)
            success(response.data!!)
        }
    }

    /**
     * page advances unless page 1 came back short. With PAGE_SIZE 10: page 1 returning 10 items
     * keeps load-more on and sets page to 2. Page 2 returning 4 items sets page to 3, and the
     * short-page check then turns load-more off. Page 1 returning 4 items turns it off and leaves
     * page at 1.
     */
    internal fun success(currentList: List<GoodBookDetailCommentModel>) {
        if (commentAdapter.isLoading) {
            commentAdapter.loadMoreComplete()
        }
        if (1 == page && currentList.size != MyConstant.PAGE_SIZE) {
            commentAdapter.setEnableLoadMore(false)
        } else {
            commentAdapter.setEnableLoadMore(true)
            page++
        }
        if (currentList.size != MyConstant.PAGE_SIZE) {
            commentAdapter.setEnableLoadMore(false)
        }
    }

    /**
     * Unlike doZan, the request is sent first, and the local count and the flag, here numeric,
     * change only after it returns. For example, an empty zanCount with isZan 0 becomes "1" and 1;
     * a count of "0" with isZan 1 stays "0" and isZan becomes 0.
     */
    private fun commentLike(position: Int) = launch(CustomExceptionHandler {
        toastNormal(it.msg)
    }) {
        val model = dataList[position]
        withContext(io) {
            HttpRepository.apiService.goodBookCommentLike(model.id)
        }
        var zanCount = if (model.zanCount.isNullOrEmpty()) {
            0
        } else {
            model.zanCount.toInt()
        }
        if (model.isZan == 0) {
            model.zanCount = "${(zanCount + 1)}"
            model.isZan = 1
        } else if (model.isZan == 1) {
            if (zanCount > 0) {
                zanCount -= 1
            }
            model.zanCount = "${zanCount}"
            model.isZan = 0
        }
        commentAdapter.refreshNotifyItemChanged(position)
    }

    companion object {
        /**
         * Entry point for this screen; bookId travels as the "book_id" extra that initData reads.
         */
        fun start(context: Context, bookId: String) {
            context.startActivity(Intent(context, GoodBookDetailActivity::class.java).apply {
                putExtra("book_id", bookId)
            })
        }
    }
}
