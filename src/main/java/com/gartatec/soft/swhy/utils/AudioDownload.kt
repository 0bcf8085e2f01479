/*
 * Downloads an audio file from a url into an audioFile folder under the app's external cache
 * directory, and reports the local path or the failed url through OnDownloadListener.
 * downloadAudioFile returns a non-empty cached file at once. Otherwise it creates the file and
 * launches a coroutine in the caller's scope. That coroutine fetches the body on the IO dispatcher
 * and hands its stream to saveFile. saveFile copies the stream in 1024-byte reads and tracks a
 * whole percent from the content length. Then, on the Main dispatcher, it either reports the path
 * or deletes the file and reports the error.
 */
package com.gartatec.soft.swhy.utils

import android.content.Context
import com.custom.baselib.utils.LogUtils
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 音频文件下载
 */
class AudioDownload(var mContext: Context, var onDownloadListener: OnDownloadListener) {

    private var netFileUrl = ""
    private var downLoadFilePath = ""
    private var downloadId = 0

    /**
     * An empty url returns without calling either listener method. The cache file is named only by
     * the url's last segment, so two urls ending alike share one file.
     */
    fun downloadAudioFile(scope: CoroutineScope, url: String) {

        if (url.isEmpty()) {
            return
        }
        if (null == onDownloadListener) {
            onDownloadListener = object : OnDownloadListener {
                override fun downError(netUrl: String) {

                }

                override fun downFinish(fileUrl: String) {

                }
            }
        }
        val saveFileName: String =
            url.substring(url.lastIndexOf("/") + 1)
        val saveFile = File(
            "${mContext.externalCacheDir?.absolutePath}" + "/audioFile/" + saveFileName
        )
        val parentFile = saveFile.parentFile
        if (!parentFile.exists()) {
            parentFile.mkdir()
        }
        LogUtils.d("onDownloadListener saveFile" + saveFile.length())
        // A cached non-empty file is reported finished straight away on the calling thread, and no
        // network request is made.
        if (saveFile.exists() && saveFile.length() > 0) {
            LogUtils.d("onDownloadListener 本地已有数据:$saveFileName")
            onDownloadListener.downFinish(saveFile.absolutePath)
            return
        }

        saveFile.createNewFile()

        // Any exception while fetching or writing reports downError with the requested url, and
        // drops the partly written file so that it is fetched again next time.
        scope.launch(CustomExceptionHandler {
            LogUtils.d("onDownloadListener 下载失败")
            saveFile.delete()
            onDownloadListener.downError(url)
        }) {
            // The request and the whole copy run on the IO dispatcher. saveFile switches to Main
            // itself for the result.
            withContext(Dispatchers.IO) {
                val result = HttpRepository.apiService.downloadFileAsync(url)
                val inputStream: InputStream = result.byteStream()
                val contentLength = result.contentLength()
                saveFile(saveFile, url, inputStream, contentLength)
            }
        }
    }

    private suspend fun saveFile(
        saveFile: File,
        netUrl: String,
        inputStream: InputStream,
        contentLength: Long
    ) {
        var currentPercent = 0
        val fileOutputStream = FileOutputStream(saveFile)
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)
        var len: Int
        var downloadedLength: Long = 0
        // This is the number of bytes per percent. A contentLength of 250000 gives 2500, so after
        // 5000 bytes percent is 2.
        val percentDivisor = (contentLength / 100).toInt()
        // use closes both streams when the loop ends or when a read or write throws. The exception
        // then propagates out of saveFile.
        fileOutputStream.use { outputStream ->
            inputStream.use { downloadStream ->
                while (true) {
                    len = downloadStream.read(buffer)
                    if (-1 == len) {
                        break
                    }
                    outputStream.write(buffer, 0, len)
                    downloadedLength += len
                    // Under 100 bytes or of unknown length (-1) the divisor is 0: count each read as 100.
                    val percent = if (percentDivisor > 0) (downloadedLength / percentDivisor).toInt() else 100
                    // currentPercent only moves up, so it ends as the highest percent seen, which
                    // the check after the loop uses.
                    if (percent >= 1 && percent > currentPercent) {
                        currentPercent = percent
                        withContext(Dispatchers.Main) {
                        }
                    }
                    LogUtils.d("onDownloadListener 下载百分比$percent")
                }
            }
        }
        // The result is delivered on the Main dispatcher, after both streams are closed.
        withContext(Dispatchers.Main) {
            LogUtils.d("onDownloadListener 下载成功")
            // Success needs the last whole percent to exceed 99. With contentLength 5000 the
            // divisor is 50, so only all 5000 bytes give 100; anything less drops the file and
            // reports downError.
            if (currentPercent > 99)
                onDownloadListener.downFinish(saveFile.absolutePath)
            else {
                saveFile.delete()
                onDownloadListener.downError(netUrl)
            }
        }
    }

    /**
     * downFinish receives the local absolute path, and downError receives the url that was
     * requested.
     */
    interface OnDownloadListener {
        /**
         * 下载完成后
         */
        fun downFinish(fileUrl: String)

        /**
         *下载失败
         */
        fun downError(netUrl: String)
    }
}
