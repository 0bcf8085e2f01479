/*
 * OkHttp interceptor that rewrites each outgoing request's cache policy from connectivity: offline
 * requests may be answered only from the cache, and online requests must go to the network.
 */
package com.custom.baselib.network

import com.custom.baselib.utils.NetworkUtil
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class CacheForceInterceptorNoNet : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // If the device is offline and nothing usable is cached, FORCE_CACHE makes OkHttp return a
        // 504 response instead of calling the server.
        request = if (!NetworkUtil.isConnected()) {
            //无网络读取缓存数据
            request.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .build()
        } else {
            request.newBuilder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build()
        }
        return chain.proceed(request)
    }

}
