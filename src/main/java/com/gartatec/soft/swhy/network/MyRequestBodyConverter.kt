/*
 * Writes a request value as JSON through the given Gson TypeAdapter into an in-memory buffer, then
 * returns those UTF-8 bytes as a RequestBody typed application/json.
 */
package com.gartatec.soft.swhy.network

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter

class MyRequestBodyConverter<T>(
        private var gson: Gson,
        var adapter: TypeAdapter<T>
) : Converter<T, RequestBody> {

    private val mediaType = MediaType.parse("application/json; charset=UTF-8")
    private val charset: Charset = Charset.forName("UTF-8")

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), charset)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes the OutputStreamWriter's pending characters into the buffer. Reading the
        // buffer before this would give a truncated body.
        jsonWriter.close()
        return RequestBody.create(mediaType, buffer.readByteString())
    }
}
