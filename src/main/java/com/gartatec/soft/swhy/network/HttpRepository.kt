package com.gartatec.soft.swhy.network

import com.custom.baselib.BaseApplication
import com.custom.baselib.network.CacheForceInterceptorNoNet
import com.custom.baselib.network.CacheInterceptorOnNet
import com.custom.baselib.network.HeaderInterceptor
import com.gartatec.soft.swhy.App
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object HttpRepository {

    /**
     * Every read builds a fresh client and Retrofit, and reads the base URL at that moment; the
     * disk cache is shared, since two caches over one folder clash when requests overlap.
     * A later domain change only reaches Api instances created afterwards.
     */
    val apiService: Api get() {
        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(BaseApplication.baseApp.getDoMainUrl())
                .client(provideOkHttpClient())
        val gson: Gson = GsonBuilder()
            .create()
        val retrofit = retrofitBuilder.addConverterFactory(MyConverterFactory(gson))
                .build()
        return retrofit.create(Api::class.java)
    }


    private fun provideOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.cache(getCache())
        builder.addInterceptor(provideLoggingInterceptor())
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        // Application interceptors run in the order added and before the cache.
        // CacheInterceptorOnNet is a network interceptor, so it runs only when a request goes out,
        // not on cache hits.
        builder.run {
            addNetworkInterceptor(CacheInterceptorOnNet())
            addInterceptor(CacheForceInterceptorNoNet())
            addInterceptor(HeaderInterceptor())
        }
        return builder.build()
    }

    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        val loggerInterceptor = HttpLoggingInterceptor()
        // Only request lines and status codes; bodies carry login codes and user data
        loggerInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        return loggerInterceptor
    }


    private var cache: Cache? = null

    @Synchronized
    private fun getCache(): Cache {
        // 1024 * 1024 * 50 = 52,428,800 bytes, that is 50 MiB.
        if (cache?.directory() != App.app.externalCacheDir) cache = Cache(App.app.externalCacheDir, 1024 * 1024 * 50.toLong())
        return cache!!
    }


    /**
     * In seconds, applied separately to connect, write and read.
     */
    private const val DEFAULT_TIMEOUT = 15L


}
