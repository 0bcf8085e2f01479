/*
 * Retrofit converter factory that serializes request bodies with the Gson adapter for the declared
 * type, and passes every response body to MyResponseBodyConverter.
 */
package com.gartatec.soft.swhy.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 请求体转 JSON，响应按 {code, message, data} 校验后解析
 */
class MyConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        // This never returns null, so Retrofit uses this factory for every response type and never
        // consults factories added after it.
        return MyResponseBodyConverter<Any>(gson, type)
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        return MyRequestBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))
    }
}
