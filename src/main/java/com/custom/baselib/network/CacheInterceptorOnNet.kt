/*
 * OkHttp interceptor that rewrites each response's Cache-Control header after the call finishes.
 * Online, the stored copy expires at once; offline, it stays fresh for seven days.
 */
package com.custom.baselib.network

import com.custom.baselib.utils.NetworkUtil
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

 class CacheInterceptorOnNet : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The request is sent unchanged, so only how the response is cached is affected, not what
        // is fetched.
        val originalResponse: Response = chain.proceed(chain.request())
        return if (NetworkUtil.isConnected()) {
            val cacheControl = CacheControl.Builder()
                .maxAge(0, TimeUnit.SECONDS)
                .build()
            //有网络时缓存立即过期
            originalResponse.newBuilder()
                .header("Cache-Control", cacheControl.toString())
                .removeHeader("Pragma")
                .build()
        } else {
            val cacheControl = CacheControl.Builder()
                .maxAge(7, TimeUnit.DAYS)
                .build()
            //无网络时缓存有效期为7天
            originalResponse.newBuilder()
                .header("Cache-Control", cacheControl.toString())
                .removeHeader("Pragma")
                .build()
        }
    }
}
