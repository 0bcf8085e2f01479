/*
 * Gson model of the shared response wrapper: the JSON key message maps to msg, and data stays null
 * when it is absent.
 */
package com.custom.baselib.model

import com.custom.baselib.base.BaseModel
import com.google.gson.annotations.SerializedName

/**
 * 接口返回的统一外壳 {code, message, data}
 */
class BaseResponse<T> : BaseModel() {
    var code: Int = 0
    @SerializedName("message")
    var msg: String = ""
    var data: T? = null
}
