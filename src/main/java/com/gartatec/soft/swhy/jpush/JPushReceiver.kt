/*
 * Handles push-SDK callbacks. On registration it stores the registration id both in the disk cache
 * and on the app object. Notification arrival and opening are only passed on to the base class,
 * and command results are logged.
 */
package com.gartatec.soft.swhy.jpush

import android.content.Context
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.LogUtils
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.common.MyConstant

class JPushReceiver : JPushMessageReceiver() {

    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        // A null id is skipped, so both the cached and in-memory values keep whatever they held
        // before.
        registrationId?.apply {
            // Written to disk under REGISTER_KEY as well as held in memory on the app object.
            CacheDiskStaticUtils.put(MyConstant.REGISTER_KEY, registrationId)
            App.app.registerId = registrationId
        }
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        //消息到达
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        //消息被点开
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        super.onCommandResult(context, cmdMessage)
        // Runs for every command result, whatever its outcome; a null cmdMessage logs as "null"
        // through the safe call.
        LogUtils.d("jpush register error " + cmdMessage?.msg);
    }
}
