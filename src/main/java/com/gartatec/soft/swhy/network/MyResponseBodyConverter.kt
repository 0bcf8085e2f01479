/*
 * Turns a Retrofit response body into T. The raw JSON is read once, and its integer "code" is
 * checked first. Only codes 200, 201 or 210 go on to Gson. Any other code throws CustomException
 * with the code and the message, which is empty when absent.
 */
package com.gartatec.soft.swhy.network

import com.custom.baselib.network.CustomException
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.orhanobut.logger.Logger

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter

class MyResponseBodyConverter<T>(var gson: Gson, var type: Type) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        // string() consumes the body, so the text is kept and parsed twice: once as a tree to read
        // the status, once by Gson into T.
        val response = value.string()
        val result = JsonParser().parse(response).asJsonObject
        val code = result.getAsJsonPrimitive("code").asInt
        val msg = if (result.get("message")==null) "" else result.get("message").asString
        // Only the code and message are logged: bodies carry login codes and user data.
        Logger.d("code: $code, message: $msg")
        if (200 != code&&210!=code && 201!=code) {
            throw CustomException(code, msg)
        }
        return gson.fromJson<T>(response, type)
    }

}
