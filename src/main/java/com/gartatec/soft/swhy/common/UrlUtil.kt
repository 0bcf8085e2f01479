/*
 * Builds small JPEG share thumbnails from remote images. Gives the login token only to web pages
 * from the same origin as the opened address.
 */
package com.gartatec.soft.swhy.common

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.WebView
import com.gartatec.soft.swhy.App
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.concurrent.FutureTask

/**
 * 下载分享图并压成微信缩略图（不超过 32K），失败时用默认图
 */
object UrlUtil {

    private const val THUMB_SIZE = 150
    private const val MAX_BYTES = 32 * 1024

    fun url2bitmap(context: Context, url: String?, defaultRes: Int): ByteArray? {
        val bitmap: Bitmap? = try {
            // The download runs on the calling thread, which fails on the main thread. That
            // failure, a null or bad url, a network error or an undecodable image all fall back to
            // defaultRes.
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        } ?: BitmapFactory.decodeResource(context.resources, defaultRes)
        if (bitmap == null) {
            return null
        }
        val thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
        var quality = 100
        val out = ByteArrayOutputStream()
        do {
            out.reset()
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out)
            quality -= 10
        } while (out.size() > MAX_BYTES && quality > 0)
        return out.toByteArray()
    }

    /**
     * 网页取登录令牌：只给与打开地址同源（协议、主机、端口相同）的页面；页面地址在主线程读
     */
    fun tokenForPage(activity: Activity, webView: WebView?, openedUrl: String): String {
        // When already on the UI thread the task runs at once, so get returns instead of waiting.
        // A null webView or url yields an empty token.
        val pageUrl = FutureTask { webView?.url }.also { activity.runOnUiThread(it) }.get() ?: return ""
        val pageUri = Uri.parse(pageUrl)
        val openedUri = Uri.parse(openedUrl)
        return if (pageUri.scheme != null && pageUri.scheme == openedUri.scheme && pageUri.host == openedUri.host && pageUri.port == openedUri.port) App.app.token else ""
    }
}
