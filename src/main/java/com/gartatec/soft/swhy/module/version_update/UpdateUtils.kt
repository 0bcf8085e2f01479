/*
 * Checks a server for a newer app build, prompts the user, downloads the APK into the external
 * cache with a progress dialog, and opens the system installer. checkUpdate fetches update info
 * off the main thread and passes the download location to confirmListener. downloadApk streams the
 * response on the IO dispatcher into saveFile, which writes the file, reports progress on the main
 * dispatcher and then calls doInstall.
 */
package com.gartatec.soft.swhy.module.version_update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.LogUtils
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import es.dmoral.toasty.Toasty
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateUtils(var context: Context, internal var manager: FragmentManager) {
    /**
     * One dialog instance is shared: downloadApk shows it, saveFile updates it and dismisses it on
     * success, and the download's failure handler also dismisses it.
     */
    internal val progressDialog = ProgressDialogFragment()

    fun checkUpdate(scope: CoroutineScope, confirmListener: (String) -> Unit) {
        scope.launch(CustomExceptionHandler({
            LogUtils.d("检测版本更新失败")
        })) {
            val res = withContext(Dispatchers.IO) {
                // The installed version code, so the server compares against what is really installed.
                HttpRepository.apiService.checkUpdateAsync(1, context.packageManager.getPackageInfo(context.packageName, 0).versionCode)
            }

            val data = res.data

            // Nothing is shown when data is null or location is empty.
            if (data != null && data.location.isNotEmpty()) {
                // A forceUpgradeFlg of 0 uses the ordinary hint dialog; any other value uses the
                // forced dialog with a prefixed message.
                if (data.forceUpgradeFlg == 0) {
                    CommonUtils.getHintDialog(context, "版本更新", data.description) {
                        confirmListener(data.location)
                    }.show()
                } else {
                    CommonUtils.getHintDialogForce(context, "版本更新", "您需要更新应用才能继续使用\n\n" + data.description) {
                        confirmListener(data.location)
                    }.show()
                }
            }
        }
    }

    fun downloadApk(scope: CoroutineScope, url: String) {
        scope.launch(CustomExceptionHandler({
            // 下载失败
            println("aaa->下载失败")
            Toasty.normal(context, "下载失败").show()
            progressDialog.dismiss()
        })) {
            // 弹窗开始下载
            Toasty.normal(context, "开始下载").show()
            progressDialog.show(manager, "progressDialog")

            // 在协程的IO调度器执行
            withContext(Dispatchers.IO) {
                val res = HttpRepository.apiService.downloadFileAsync(url)

                val inputStream = res.byteStream()

                val contentLength = res.contentLength()

                saveFile(inputStream, contentLength)
            }
        }
    }

    // 在主线程之外的线程
    suspend fun saveFile(inputStream: InputStream, contentLength: Long) {
        // The timestamp in the name gives each download its own file.
        val filePath = "${context.externalCacheDir?.absolutePath}/${System.currentTimeMillis()}.apk"

        val file = File(filePath)

        val parentFile = file.parentFile

        if (!parentFile.exists()) {
            // 不存在的话再创建
            parentFile.mkdir()
            file.createNewFile()
        }

        // 每下载1%更新一次进度条
        var total = 0L

        var currentProgress = 0

        // This is the number of bytes per percent. For a length of 250000 it is 2500, so after
        // 5000 bytes the percent is 2. A length under 100, or an unknown length of -1, gives 0 or
        // less, and progress updates are then skipped.
        val eachPercent = (contentLength / 100).toInt()

        val buffer = ByteArray(1024)

        FileOutputStream(file).use { outputStream ->
            inputStream.use { inputStream ->
                while (true) {
                    val len = inputStream.read(buffer)

                    if (-1 == len) {
                        break
                    }

                    outputStream.write(buffer, 0, len)

                    total += len

                    // 长度未知或过小时不更新进度
                    if (eachPercent <= 0) {
                        continue
                    }

                    val percent = (total / eachPercent).toInt()

                    // Progress is posted only when the whole percent rises, so the main thread
                    // gets about one update per percent rather than one per 1024-byte read.
                    if (percent >= 1 && percent > currentProgress) {
                        currentProgress = percent
                        // 需要切换到主线程
                        withContext(Dispatchers.Main) {
                            progressDialog.setProgress(currentProgress)
                        }
                    }
                }
            }
        }

        // This runs after use has closed both streams, so the file is complete before the install
        // starts.
        withContext(Dispatchers.Main) {
            Toasty.normal(context, "下载完成").show()
            progressDialog.dismiss()
        }

        doInstall(file)
    }

    private fun doInstall(apkFile: File) {
        if (apkFile.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)

            var uri: Uri

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val authority = "${context.packageName}.fileprovider"

                uri = FileProvider.getUriForFile(context, authority, apkFile)

                // NEW_TASK is required because context need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                uri = Uri.fromFile(apkFile)

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            intent.setDataAndType(
                    uri,
                    "application/vnd.android.package-archive"
            )

            context.startActivity(intent)
        }
    }

}
