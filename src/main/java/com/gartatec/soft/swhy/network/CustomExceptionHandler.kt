package com.gartatec.soft.swhy.network

import android.content.Intent
import com.custom.baselib.BaseApplication
import com.custom.baselib.network.CustomException
import com.gartatec.soft.swhy.module.login.LoginActivity
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Maps coroutine failures to CustomException for the onError callback. Code 100 never reaches the
 * callback: it clears the stored user and restarts at LoginActivity.
 */
class CustomExceptionHandler(var onError: (CustomException) -> Unit) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (exception is CustomException) {
            if (exception.code == 100) {
                BaseApplication.baseApp.updateUserInfo(null)
                BaseApplication.baseApp.startActivity(Intent(BaseApplication.baseApp, LoginActivity::class.java).apply {
                    putExtra("show_msg",true)
                    // CLEAR_TASK with NEW_TASK drops the existing back stack, and NEW_TASK is
                    // required when starting from the application context.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } else {
                onError(exception)
            }
        } else {
            // Any other throwable, such as a timeout, is reported as CustomException.CODE with a generic
            // network message.
            onError(CustomException(CustomException.CODE, "网络有了点问题，请稍后重试"))
        }
    }
}
