/*
 * Uploads one file as a multipart request and reports the stored path back on the caller's scope.
 */
package com.gartatec.soft.swhy.common

import android.content.Context

import com.custom.baselib.model.BaseResponse
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object FileUploadUtils {
    /**
     * 上传单个文件
     */
    fun uploadSingleFile(context: Context, scope: CoroutineScope, type: Int, file: File, block: (String?) -> Unit, errorCallBack: (String) -> Unit) {
        // The file goes under part name "file" with its own file name, sent next to a "type" text
        // part.
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val multipartFile = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val multipartType = MultipartBody.Part.createFormData("type", type.toString())
        // Errors reach errorCallBack through this handler, and then block is not called.
        scope.launch(CustomExceptionHandler { errorCallBack(it.msg) }) {
            // Only the network call runs on IO, and block then runs on the scope's own dispatcher.
            val response: BaseResponse<FileModel> = withContext(Dispatchers.IO) {
                HttpRepository.apiService.uploadSingleFileAsync(multipartFile, multipartType)
            }
            // block gets null when the response carries no data.
            block(response.data?.filePath)
        }
    }
}
