/*
 * OkHttp interceptor that copies each request and adds a millisecond timestamp header. It also
 * adds a token header when the app-wide token is non-empty, then passes the request on. A private
 * routine builds a signature from the request's parameter values sorted by name plus the
 * timestamp, appends a fixed salt and hashes the result with MD5Utils.
 */
package com.custom.baselib.network

import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.MD5Utils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val time = System.currentTimeMillis().toString()
        // addHeader appends rather than replaces, so a timestamp header already on the request
        // would remain alongside this one.
        builder.addHeader("timestamp", time)



        val method = request.method()
        // ifEmpty turns an empty token into null, so no token header is sent at all rather than an
        // empty one.
        val token = BaseApplication.baseApp.token.ifEmpty {
            null
        }
        if (token != null) {
            builder.addHeader("token", token)
        }

        // Rebuilding with the original method and body leaves the request content unchanged; only
        // the headers differ.
        val newRequest: Request = builder.method(method, request.body()).build()
        return chain.proceed(newRequest)
    }

    //比较param的顺序，可以用treemap
    private fun getSign(request: Request, time: String): String {
        val sb = StringBuilder()
        val method = request.method()
        val paramKeys = arrayListOf<String>()
        val paramValues = hashMapOf<String, String>()
        // GET takes its parameters from the query string and POST only from a FormBody, so any
        // other method or body contributes just the timestamp.
        if ("GET" == method) { // get 请求
            paramKeys.addAll(request.url().queryParameterNames())
            for (index in paramKeys.indices) {
                val key = paramKeys.get(index)
                val value = request.url().queryParameterValue(index)
                paramValues.set(key, value!!)
            }
        } else if ("POST" == method) { // post 请求
            val requestBody = request.body()
            if (requestBody != null && requestBody is FormBody) {
                for (index: Int in 0 until requestBody.size()) {
                    // Form names and values are taken in their URL-encoded form, so the signature
                    // covers the encoded text.
                    paramKeys.add(requestBody.encodedName(index))
                    paramValues.set(
                        requestBody.encodedName(index),
                        requestBody.encodedValue(index)
                    )
                }
            }
        }
        // A parameter that is itself named timestamp is overwritten in the map by the header's
        // value.
        paramKeys.add("timestamp")
        paramValues.set("timestamp", time)
        paramKeys.sort()

        // Keys are sorted but only values are appended, each followed by a dash; for example a=1,
        // b=2, timestamp=100 gives "1-2-100-" before the salt.
        for (key in paramKeys) {
            val value = paramValues.get(key)
            sb.append(value)
            sb.append("-")
        }
        sb.append("YOUR_SIGN_SALT")
        return MD5Utils.encode(sb.toString())
    }
}
