/*
 * Sends web-page shares and mini-program launches to WeChat through one IWXAPI, which is created
 * and registered when getInstance first builds the object. Both request methods fill a request
 * object and return what sendReq returns, so false means the SDK did not accept the request. The
 * companion object holds the single instance and the ids that every request uses.
 */
package com.gartatec.soft.swhy.wxutils

import android.content.Context
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信分享与小程序
 */
class WxPayAndShare private constructor(context: Context) {

    /**
     * Built from the application context, so the kept singleton holds no Activity. The last
     * argument turns on the SDK's signature check.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(context.applicationContext, WX_APP_ID, true)

    init {
        // Runs once per instance, so registration always happens before either request method can
        // send.
        api.registerApp(WX_APP_ID)
    }

    /**
     * 分享网页，scene 为 WXSceneSession（好友）或 WXSceneTimeline（朋友圈）
     */
    fun shareToWXSceneSession(url: String?, thumb: ByteArray?, title: String?, description: String?, scene: Int): Boolean {
        val msg = WXMediaMessage(WXWebpageObject(url))
        msg.title = title
        msg.description = description
        msg.thumbData = thumb
        val req = SendMessageToWX.Req()
        // The millisecond time keeps the transaction ids of successive shares apart.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        return api.sendReq(req)
    }

    /**
     * 打开小程序
     */
    fun openMiniProgram(path: String): Boolean {
        val req = WXLaunchMiniProgram.Req()
        req.userName = MINI_PROGRAM_ID
        req.path = path
        // Always asks for the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        return api.sendReq(req)
    }

    companion object {
        const val WX_APP_ID = "YOUR_WX_APP_ID"
        const val MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID"
        const val MINI_PROGRAM_PATH = ""
        const val MINI_PROGRAM_ACT_PATH = "YOUR_MINI_PROGRAM_ACT_PATH"

        val WXSceneSession = SendMessageToWX.Req.WXSceneSession
        val WXSceneTimeline = SendMessageToWX.Req.WXSceneTimeline

        private var instance: WxPayAndShare? = null

        fun getInstance(context: Context): WxPayAndShare {
            // Only the first call's context is used. Later calls return the stored instance,
            // whatever context they pass.
            return instance ?: WxPayAndShare(context).also { instance = it }
        }
    }
}
