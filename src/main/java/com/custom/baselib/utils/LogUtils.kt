/*
 * Thin wrappers that forward a debug value or a JSON string to the Logger library.
 */
package com.custom.baselib.utils

import com.orhanobut.logger.Logger

object LogUtils {
    fun d(any: Any) {
        Logger.d(any)
    }

    fun json(json: String) {
        Logger.json(json)
    }
}
