/*
 * Shows the signed-in user's profile and lets them edit the area, contact address, emails and
 * avatar, then submit the changes. initData reads the cached user and the "type" extra, and init
 * fills the views and starts parsing province.json into three index-aligned lists for the area
 * picker. An avatar tap opens a choice dialog, then the camera or gallery after a permission
 * check, and the result comes back through onActivityResult to uploadHead, which stores the server
 * path in headPath. confirmUserInfo sends that path (or the cached photo) with the field contents,
 * refreshes the cached user, and then finishes, opening MainActivity first when type is 1.
 */
package com.gartatec.soft.swhy.module.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.LogUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.FileUploadUtils
import com.gartatec.soft.swhy.common.GlideEngine
import com.gartatec.soft.swhy.common.JsonBean
import com.gartatec.soft.swhy.common.getContent
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.ui.activity.MainActivity
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

/**
 * 确认用户信息
 */
class ConfirmUserInfoActivity : BaseActivityImpl() {

    /**
     * Snapshot of App.app.myUserInfo taken in initData; when it is null, init leaves the fields
     * unfilled.
     */
    private var userInfo: UserInfo? = null
    /**
     * Index-aligned with the two lists below: options1Items[i] is a province, options2Items[i][j]
     * its j-th city, options3Items[i][j][k] that city's k-th area; showPicker relies on all three
     * sharing indexes.
     */
    private lateinit var options1Items: MutableList<String>
    private lateinit var options2Items: MutableList<MutableList<String>>
    private lateinit var options3Items: MutableList<MutableList<MutableList<String>>>
    /**
     * Server path of a newly uploaded avatar; it stays empty until uploadHead succeeds, and while
     * empty confirmUserInfo sends the cached photo instead.
     */
    private var headPath = ""
    /**
     * 1，确定用户信息后，跳转到主页面
     * 2，修改完成后退出到上一页，默认
     */
    private var type = 2

    companion object {
        /**
         * The title checks for type 2 while the post-confirm navigation checks for type 1, so
         * callers pass 1 (confirm, then go to the main page) or 2 (edit, then return).
         */
        fun start(context: Context, type: Int) {
            context.startActivity(Intent(context, ConfirmUserInfoActivity::class.java).apply {
                putExtra("type", type)
            })
        }
    }

    override fun getContentRes(): Int = R.layout.layout_confirm_user

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    override fun isShowBack(): Boolean = true

    /**
     * Creates the lateinit lists that initJsonData appends to and reads the launch type, falling
     * back to 2 when the extra is absent.
     */
    override fun initData() {
        userInfo = App.app.myUserInfo
        options1Items = mutableListOf()
        options2Items = mutableListOf()
        options3Items = mutableListOf()
        type = intent.getIntExtra("type", 2)
    }

    override fun init() {
        setTitle(if (type == 2) "个人信息" else "确认个人信息")
        val confirmBtn = findViewById<TextView>(R.id.confirm_btn)
        // 800ms 内的重复点击忽略
        confirmBtn.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime changes only on accepted clicks; e.g. taps at 1000, 1500 and 1900 ms:
            // 1500 is dropped (500 ≤ 800), 1900 passes (900 > 800 since 1000); a Checkable view
            // skips the window.
            if (currentTimeMillis - confirmBtn.lastClickTime > 800L || confirmBtn is Checkable) {
                confirmBtn.lastClickTime = currentTimeMillis
                confirmUserInfo()
            }
        }

        userInfo?.let {
            loadUserInfo(it)
        }

        // Parsing runs in a coroutine, so the picker lists may still be empty when the user first
        // taps the area field.
        initJsonData()

        val szdqView = findViewById<TextView>(R.id.tv_szdq_value)
        szdqView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - szdqView.lastClickTime > 800L || szdqView is Checkable) {
                szdqView.lastClickTime = currentTimeMillis
                showPicker()
            }
        }

        val headView = findViewById<View>(R.id.view_head)
        headView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - headView.lastClickTime > 800L || headView is Checkable) {
                headView.lastClickTime = currentTimeMillis
                showUpdateHeadDialog()
            }
        }

    }

    /**
     * Address and both emails go into EditTexts because they are the editable fields; the avatar
     * is loaded from App.app.myUserInfo.photo.
     */
    private fun loadUserInfo(user: UserInfo) {
        findViewById<TextView>(R.id.tv_name_value).text = user.name
        findViewById<TextView>(R.id.tv_dw_value).text = user.companyName
        findViewById<TextView>(R.id.tv_bm_value).text = user.deptName
        findViewById<TextView>(R.id.tv_zw_value).text = user.unitsDuties
        findViewById<TextView>(R.id.tv_szgh_value).text = user.unionName
        findViewById<EditText>(R.id.tv_lxdz_value).setText(user.address)
        findViewById<TextView>(R.id.tv_sjhm_value).text = user.phone
        findViewById<TextView>(R.id.tv_szdq_value).text = user.area
        findViewById<EditText>(R.id.tv_qyyx_value).setText(user.enterpriseEmail)
        findViewById<EditText>(R.id.tv_gryx_value).setText(user.email)
        Phoenix.with(findViewById<SimpleDraweeView>(R.id.sdv_head)).load(App.app.myUserInfo.photo)
    }

    /**
     * 确认用户信息
     */
    private fun confirmUserInfo(): Job = launch(CustomExceptionHandler { hideLoading(); toastError(it.msg) }) {
        // Any exception from the request reaches the CustomExceptionHandler, which hides the
        // loading view and shows the error message instead of continuing below.
        setLoadingText(if(type == 2) "正在修改.." else "正在确认..")
        showLoading()
        // The five arguments are the avatar path, area, address, personal email and enterprise
        // email, read as text from their views.
        val res = withContext(io) {
            HttpRepository.apiService.confirmUserInfoAsync(
                if (headPath.isEmpty()) App.app.myUserInfo.photo else headPath,
                findViewById<TextView>(R.id.tv_szdq_value).getContent(),
                findViewById<EditText>(R.id.tv_lxdz_value).getContent(),
                findViewById<EditText>(R.id.tv_gryx_value).getContent(),
                findViewById<EditText>(R.id.tv_qyyx_value).getContent()
            )
        }
        hideLoading()
        // data may be null; the cache is refreshed only when a user is returned, but the success
        // toast and navigation happen either way.
        var user = res.data
        toastNormal(if (type == 2) "修改成功" else "确认成功")
        if (null != user) {
            BaseApplication.baseApp.updateUserInfo(user)
        }
        // Type 1 opens MainActivity before finishing; any other type just finishes back to the
        // previous screen.
        if (type == 1) {
            start(MainActivity::class.java)
        }
        finish()
    }

    /**
     * 所在地区
     */
    private fun showPicker() {
        // Guard for the window before initJsonData has filled the province list.
        if (options1Items.isEmpty()) {
            toastNormal("正在初始化数据")
            return
        }
        val pvOptions =
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                val areaView = findViewById<TextView>(R.id.tv_szdq_value)
                // The three names are joined with no separator, e.g. picks (0, 1, 2) give
                // options1Items[0] + options2Items[0][1] + options3Items[0][1][2].
                areaView.text =
                    options1Items[options1] + options2Items[options1][option2] + options3Items[options1][option2][options3]
            }).apply {
                this.setSubmitText("确定")
                    .setCancelText("取消")
                    .setSubCalSize(15)
                    .setTitleSize(17)
                    .setOutSideCancelable(true)
                    .isRestoreItem(true)
            }.build<String>()


        // Passing all three lists makes the second and third wheels follow the selection in the
        // wheel before them.
        pvOptions.setPicker(options1Items, options2Items, options3Items)//三级选择器
        pvOptions.show()
    }

    private fun initJsonData() {
        // The empty handler drops any parse error without a message, leaving the lists with
        // whatever was added before it.
        launch(CustomExceptionHandler { }) {
            /**
             * 循环解析出对应的三个List
             * */
            val provinceList = parseJsonData(getJson())// 用Gson 转换
            // Each province appends exactly one entry to each of the three lists so their indexes
            // stay aligned; a province with a null city list gets empty city and area lists.
            provinceList.forEachIndexed { index, province ->
                options1Items.add(province.name)
                val options2 = mutableListOf<String>()
                val options3 = mutableListOf<MutableList<String>>()
                province.city?.forEachIndexed { index, city ->
                    options2.add(city.name)

                    val areaList = mutableListOf<String>()
                    // Each city must carry a non-null area list; a null one throws here and ends
                    // the coroutine through the empty handler.
                    areaList.addAll(city.area!!)
                    options3.add(areaList)
                }

                options2Items.add(options2)
                options3Items.add(options3)
            }
        }
    }

    /**
     * Invalid or empty JSON yields an empty list, and a failure partway returns the beans parsed
     * so far, with the error only logged.
     */
    private fun parseJsonData(jsonContent: String): ArrayList<JsonBean> {
        val list = arrayListOf<JsonBean>()
        try {
            val data = JSONArray(jsonContent)
            val gson = Gson()
            val size = data.length()

            for (i in 0 until size) {
                // Each array element is turned back into a JSON string so Gson can map it onto a
                // JsonBean.
                val item = data.get(i).toString()
                val bean = gson.fromJson(item, JsonBean::class.java)
                list.add(bean)
            }
        } catch (e: Exception) {
            LogUtils.d(e.localizedMessage)
        }
        return list
    }

    private fun getJson(): String {
        // Reads the whole asset into memory; use closes the reader even if reading fails.
        return assets.open("province.json").bufferedReader().use { it.readText() }
    }

    /**
     * 展示更新头像选择列表
     */
    private fun showUpdateHeadDialog() {
        // which is the index of the tapped entry in R.array.update_head_tint; takePhoto maps 0 to
        // the camera and 1 to the gallery and ignores anything else.
        CommonUtils.getSingleDialog(this, R.array.update_head_tint) { which, _ ->
            takePhoto(which)
        }.show()
    }

    private fun takePhoto(which: Int) {
        when (which) {
            0 -> {
                openCamera()
            }
            1 -> {
                choosePhoto()
            }
        }
    }

    /**
     * 打开相机
     */
    private fun openCamera() {
        // The rationale callback proceeds at once, and both denial paths only show a toast.
        withPermissionsCheck(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::permissionDenied,
            onNeverAskAgain = ::permissionDenied
        ) {
            // Takes one photo, cropped 1:1 under a circular mask, compressed and saved as PNG; the
            // result arrives in onActivityResult as REQUEST_CAMERA.
            PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(true)// 是否裁剪 true or false
                .isCompress(true)// 是否压缩 true or false
                .showCropGrid(false)
                .circleDimmedLayer(true)
                .imageFormat(PictureMimeType.ofPNG())
                .withAspectRatio(1, 1)
                .forResult(PictureConfig.REQUEST_CAMERA)
        }
    }

    private fun permissionDenied() {
        toastNormal("没有权限!")
    }

    /**
     * Continues the permission request without showing any explanation to the user.
     */
    private fun requestPermission(request: PermissionRequest) {
        request.proceed()
    }

    private fun choosePhoto() {
        withPermissionsCheck(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::permissionDenied,
            onNeverAskAgain = ::permissionDenied
        ) {
            // Exactly one image (min and max 1), with the same 1:1 crop, compression and PNG
            // output as the camera; returns as CHOOSE_REQUEST.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isPreviewImage(true)
                .isCamera(true)
                .imageFormat(PictureMimeType.ofPNG())
                .isEnableCrop(true)// 是否裁剪 true or false
                .isCompress(true)// 是否压缩 true or false
                .circleDimmedLayer(true)
                .showCropGrid(false)
                .withAspectRatio(1, 1)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results do nothing; only the first selected item is used.
        if (resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (!selectList.isNullOrEmpty()) {
                var imagePath = "" //文件路径
                val media = selectList[0]
                // Path priority: compressPath when compressed, else androidQToPath if non-empty,
                // else the original path.
                if (media.isCompressed) {
                    imagePath = media.compressPath
                } else {
                    val path = media.androidQToPath
                    if (!path.isNullOrEmpty()) {
                        imagePath = media.androidQToPath
                    } else {
                        imagePath = media.path
                    }
                }
                // CHOOSE_REQUEST and REQUEST_CAMERA are the request codes passed to forResult by choosePhoto and
                // openCamera. Any other code is ignored.
                when (requestCode) {
                    // 图片选择
                    PictureConfig.CHOOSE_REQUEST -> {
                        uploadHead(imagePath)
                    }
                    // 拍照
                    PictureConfig.REQUEST_CAMERA -> {
                        uploadHead(imagePath)
                    }
                }
            }
        }
    }

    /**
     * The success callback receives a nullable path; null only shows the toast and keeps headPath
     * and the cached user unchanged.
     */
    private fun uploadHead(filePath: String) {
        setLoadingText("正在上传..")
        showLoading()
        FileUploadUtils.uploadSingleFile(this, this, 1, File(filePath), {
            hideLoading()
            toastNormal("上传成功")
            it?.let { path ->
                headPath = path
                val user = App.app.myUserInfo
                // The cached user's photo is updated right after upload, before and regardless of
                // the later confirm request.
                user.photo = path
                BaseApplication.baseApp.updateUserInfo(user)
                Phoenix.with(findViewById<SimpleDraweeView>(R.id.sdv_head)).load(path)
                // 清除相册缓存
                PictureFileUtils.deleteAllCacheDirFile(mContext)
            }
        }, {
            hideLoading()
            toastError(it)
        })
    }
}
