/*
 * Uploads bytes through FileUploadUtils to get a URL the server serves, then runs AudioDownload on
 * it and turns its two callbacks into one string, polling the main looper until either fires. The
 * tests check that the file lands under audioFile in the external cache with identical bytes, and
 * that an existing file is returned without a new download. They also check that a missing URL
 * reports an error and that a reply cut short leaves no file behind.
 */
package com.gartatec.soft.swhy

import com.custom.baselib.BaseApplication
import com.gartatec.soft.swhy.common.FileUploadUtils
import com.gartatec.soft.swhy.utils.AudioDownload
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** J56: AudioDownload saves a file the stand-in serves into the cache, reuses it, or reports an error. */
class AudioDownloadTest : AppTestBase() {
    private val app get() = BaseApplication.baseApp
    /**
     * One MainScope serves both uploads and downloads. Its work resumes on the main thread, which
     * waitUntil drains.
     */
    private val scope = MainScope()

    private fun upload(name: String, bytes: ByteArray): String {
        val f = File(app.cacheDir, name).apply { writeBytes(bytes) }
        var url: String? = null
        // The error callback turns a failed upload into an AssertionError instead of leaving url
        // null.
        FileUploadUtils.uploadSingleFile(app, scope, 3, f, { url = it }, { throw AssertionError(it) })
        waitUntil { url != null }
        return url!!
    }

    /** Runs a download; returns "ok:<path>" or "error:<url>". */
    private fun download(url: String): String {
        var out: String? = null
        AudioDownload(app, object : AudioDownload.OnDownloadListener {
            override fun downFinish(fileUrl: String) { out = "ok:$fileUrl" }
            override fun downError(netUrl: String) { out = "error:$netUrl" }
        }).downloadAudioFile(scope, url)
        waitUntil { out != null }
        return out!!
    }

    @Test
    fun downloadsIntoCacheThenReuses() {
        signIn()
        // 5000 bytes cycling through 0 to 250, so a dropped or reordered chunk changes the
        // content.
        val bytes = ByteArray(5000) { (it % 251).toByte() }
        val url = upload("clip.mp3", bytes)
        val result = download(url)
        val saved = File(app.externalCacheDir, "audioFile/" + url.substringAfterLast("/"))
        assertEquals("ok:" + saved.absolutePath, result)
        assertArrayEquals(bytes, saved.readBytes())
        // The saved file is overwritten with 3 bytes. The second download still reports the same
        // path and the length stays 3, which shows the cached file was reused, not fetched again.
        saved.writeBytes(byteArrayOf(1, 2, 3))
        assertEquals("ok:" + saved.absolutePath, download(url))
        assertEquals(3L, saved.length())
    }

    @Test
    fun smallFileSavedAndMissingFileReportsError() {
        signIn()
        val tiny = "short clip".toByteArray()
        val url = upload("short.mp3", tiny)
        // Only the prefix is compared here. The saved path is checked through the file's content
        // on the next line.
        assertEquals("ok:", download(url).substring(0, 3))
        assertArrayEquals(tiny, File(app.externalCacheDir, "audioFile/" + url.substringAfterLast("/")).readBytes())
        // The same folder as the upload, with a name the server never received.
        val missing = url.substringBeforeLast("/") + "/none.mp3"
        assertEquals("error:$missing", download(missing))
    }

    @Test
    fun brokenOffDownloadIsNotKept() {
        // a reply that breaks off after 100 of the 5000 bytes it announced
        val cut = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // sendResponseHeaders announces 5000 bytes. Closing the exchange after writing 100
            // ends the body early.
            createContext("/cut.mp3") { ex -> ex.sendResponseHeaders(200, 5000); ex.responseBody.write(ByteArray(100)); ex.responseBody.flush(); ex.close() }
            start()
        }
        val url = "http://127.0.0.1:${cut.address.port}/cut.mp3"
        try {
            assertEquals("error:$url", download(url))
            // The partial file must be removed as well as reported.
            assertFalse(File(app.externalCacheDir, "audioFile/cut.mp3").exists())
        } finally {
            cut.stop(0)
        }
    }
}
