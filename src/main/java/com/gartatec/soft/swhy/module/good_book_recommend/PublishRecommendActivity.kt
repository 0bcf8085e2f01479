/*
 * Collects a book recommendation (title, author, publisher, description, one cover image and a
 * list of accompanying images) and uploads it as a single multipart request. initData builds the
 * image list with a trailing empty placeholder and handles its delete and add clicks. init binds
 * the views and debounced click handlers, and it attaches imgAdapter, so initData must have
 * created that adapter first. choosePhoto checks permissions, opens the picker and sends the
 * picked path either to bookCoverPath or into coverDataList. publish validates the form from those
 * two values, uploads it on the io context, then broadcasts a refresh event and moves to the
 * success screen.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import android.Manifest
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.GlideEngine
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.common.getContent
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.model.EventType
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.module.good_book_recommend.adapter.PublishRecommendImgAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.PictureFileUtils

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

/**
 * 发布推荐
 */
class PublishRecommendActivity : BaseActivityImpl() {

    /**
     * Empty means no cover has been picked yet, and publish refuses to submit while it stays
     * empty.
     */
    private var bookCoverPath = ""
    private lateinit var imgAdapter: PublishRecommendImgAdapter
    /**
     * Picked image paths, newest first, followed by a trailing "" placeholder while there is room;
     * the list never holds more than 8 entries.
     */
    private lateinit var coverDataList: MutableList<String>//配图List


    override fun getContentRes(): Int {
        return R.layout.layout_publish_recommend
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    //初始化数据
    override fun initData() {
        // Starts as a single placeholder, so publish reads a size of 1 as no images chosen.
        coverDataList = ArrayList()
        coverDataList.add("")
        imgAdapter = PublishRecommendImgAdapter(coverDataList)
        imgAdapter.onItemChildClickListener =
            (object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View,
                    position: Int
                ) {
                    when (view.id) {
                        R.id.iv_delete -> {
                            // Example: with 8 real paths and no placeholder, deleting one leaves 7
                            // whose last entry is non-empty, so "" is appended again; if a
                            // placeholder is already last, nothing is appended.
                            coverDataList.removeAt(position)
                            if (coverDataList[coverDataList.size - 1].isNotEmpty())
                                coverDataList.add("")

                            imgAdapter.setNewData(coverDataList)
                        }
                        R.id.ll -> {
                            // Type 2 picks an accompanying image rather than the cover.
                            choosePhoto(2)
                        }
                    }
                }
            })
    }

    override fun init() {
        setTitle("发布推荐")
        //选择封面图
        val bookCoverSeat = findViewById<LinearLayout>(R.id.book_cover_seat_ll)
        bookCoverSeat.setOnClickListener {
            //800毫秒内的重复点击不响应
            val currentTimeMillis = System.currentTimeMillis()
            // Ignores repeat taps within 800 ms using the lastClickTime stored on the view, but a
            // view that implements Checkable always passes.
            if (currentTimeMillis - bookCoverSeat.lastClickTime > 800L || bookCoverSeat is Checkable) {
                bookCoverSeat.lastClickTime = currentTimeMillis
                choosePhoto(1)
            }
        }
        //显示选中图片
        val bookCover = findViewById<SimpleDraweeView>(R.id.sdv_book_cover)
        // Tapping the cover that is already shown opens the picker again to replace it.
        bookCover.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - bookCover.lastClickTime > 800L || bookCover is Checkable) {
                bookCover.lastClickTime = currentTimeMillis
                choosePhoto(1)
            }
        }
        //配图
        findViewById<RecyclerView>(R.id.rv_book_cover).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_book_cover).layoutManager =
            GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.rv_book_cover).adapter = imgAdapter
        val publishView = findViewById<TextView>(R.id.tv_publish)
        publishView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - publishView.lastClickTime > 800L || publishView is Checkable) {
                publishView.lastClickTime = currentTimeMillis
                publish()
            }
        }
    }

    fun choosePhoto(type: Int) {
        // The picker opens only after camera and both storage permissions are granted; a rationale
        // request proceeds at once, and a denial or never-ask-again shows an error toast.
        withPermissionsCheck(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::permissionDenied,
            onNeverAskAgain = ::permissionDenied
        ) {
            // Exactly one image is picked, cropped, compressed and output as PNG.
            val model =
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isEnableCrop(true)
                    .isCompress(true)
                    .showCropGrid(false)
                    .imageFormat(PictureMimeType.ofPNG())
                    .minSelectNum(1)
                    .maxSelectNum(1)
            // Type 1 (the cover) crops at 19:25, and every other type crops at 75:100.
            if (1 == type) {
                model.withAspectRatio(19, 25)
            } else {
                model.withAspectRatio(75, 100)
            }
            model.forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    try {
                        if (null != result && result.isNotEmpty()) {
                            // Prefers the compressed file; otherwise uses androidQToPath when it
                            // is non-null and non-empty, else the plain path.
                            val path = result[0].let {
                                if (it.isCompressed) {
                                    it.compressPath
                                } else {
                                    if (
                                        it.androidQToPath == null ||
                                        it.androidQToPath.isEmpty()
                                    ) {
                                        it.path
                                    } else {
                                        it.androidQToPath
                                    }
                                }
                            }
                            // Type values other than 1 and 2 discard the picked image.
                            when (type) {
                                1 -> {
                                    bookCoverPath = path
                                    findViewById<LinearLayout>(R.id.book_cover_seat_ll).visibility =
                                        View.GONE
                                    findViewById<SimpleDraweeView>(R.id.sdv_book_cover).visibility =
                                        View.VISIBLE
                                    Phoenix.with(findViewById<SimpleDraweeView>(R.id.sdv_book_cover))
                                        .load(
                                            bookCoverPath
                                        )
                                }
                                2 -> {
                                    // Example: with 7 paths plus "" (8 entries), inserting at
                                    // index 0 gives 9, and removing the last entry drops the
                                    // placeholder; once the list is full, a further pick drops the
                                    // oldest path instead.
                                    coverDataList.add(0, path)
                                    if (coverDataList.size > 8) {
                                        coverDataList.removeAt(coverDataList.size - 1)
                                    }
                                    imgAdapter.setNewData(coverDataList)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // An exception is only printed, so whatever state was set before the
                        // failure stays as it is.
                        e.printStackTrace()
                    }
                }

                override fun onCancel() {
                }
            })
        }
    }

    /**
     * The rationale step shows nothing to the user and goes straight on with the request.
     */
    private fun requestPermission(request: PermissionRequest) {
        request.proceed()
    }

    private fun permissionDenied() {
        toastError("没有权限!")
    }

    /**
     * 发布
     */
    fun publish() {
        // Checks run in a fixed order, and the first failure shows its toast and stops publishing.
        if (findViewById<EditText>(R.id.et_book_title).getContent().isEmpty()) {
            toastNormal("书籍名称不能为空")
            return
        }

        if (findViewById<EditText>(R.id.et_book_author).getContent().isEmpty()) {
            toastNormal("作者名称不能为空")
            return
        }
        if (findViewById<EditText>(R.id.et_book_publisher).getContent().isEmpty()) {
            toastNormal("出版社名称不能为空")
            return
        }
        if (bookCoverPath.isEmpty()) {
            toastNormal("请上传封面图")
            return
        }
        if (findViewById<EditText>(R.id.et_book_desc).getContent().isEmpty()) {
            toastNormal("书籍描述不能为空")
            return
        }
        // The limit counts Kotlin String length, that is UTF-16 units, so 255 is the largest
        // accepted value.
        if (findViewById<EditText>(R.id.et_book_desc).getContent().length > 255) {
            toastNormal("书籍描述长度不能超过255个字符")
            return
        }
        // While fewer than 8 images are picked the placeholder is present, so a size of 1 means
        // only the placeholder remains.
        if (coverDataList.size <= 1) {
            toastNormal("请上传配图")
            return
        }
        // On failure the handler hides the loading indicator and shows the error message; on
        // success it is hidden after the response returns.
        showLoading()
        launch(CustomExceptionHandler {
            hideLoading()
            toastNormal(it.msg)
        }) {
            // The text fields go in as plain form parts, and "type" is always sent as "0".
            val parts: MutableList<MultipartBody.Part> = ArrayList()
            parts.add(
                MultipartBody.Part.createFormData(
                    "name",
                    findViewById<EditText>(R.id.et_book_title).getContent()
                )
            )
            parts.add(
                MultipartBody.Part.createFormData(
                    "reason",
                    findViewById<EditText>(R.id.et_book_desc).getContent()
                )
            )
            parts.add(
                MultipartBody.Part.createFormData(
                    "type",
                    "0"
                )
            )
            parts.add(
                MultipartBody.Part.createFormData(
                    "author",
                    findViewById<EditText>(R.id.et_book_author).getContent()
                )
            )
            parts.add(
                MultipartBody.Part.createFormData(
                    "publishName",
                    findViewById<EditText>(R.id.et_book_publisher).getContent()
                )
            )
            //封面图
            val coverFile = File(bookCoverPath)
            // The cover is sent under the single part name "file", built from the file on disk at
            // bookCoverPath.
            val coverBody = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                coverFile
            )
            parts.add(
                MultipartBody.Part.createFormData(
                    "file",
                    coverFile.name,
                    coverBody
                )
            )
            // Each real image becomes a part under the repeated name "files", in list order
            // (newest first), and the "" placeholder is skipped.
            for (path in coverDataList) {
                if (path.isNotEmpty()) {
                    val file = File(path)
                    val fileBody = RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file
                    )
                    parts.add(
                        MultipartBody.Part.createFormData("files", file.name, fileBody)
                    )
                }
            }
            // The network call runs on the io context, and the code after it continues in the
            // launching context.
            val result = withContext(io) {
                HttpRepository.apiService.publishRecommendBook(parts)
            }
            hideLoading()
            toastNormal(result.msg)
            // Clears PictureSelector's cache directory only after the upload has finished, because
            // the cropped and compressed files it holds are what the parts read.
            PictureFileUtils.deleteAllCacheDirFile(mContext)
            // Listeners of the recommendation list are told to refresh; then this screen opens the
            // success page and closes itself.
            EventBus.getDefault().post(EventType(MyConstant.REFRESH_GOOD_BOOK_RECOMMEND_LIST_DATA))
            start(PublishRecommendSuccessActivity::class.java)
            finish()
        }
    }
}
