/*
 * Fetches an image from the server's /img/ path, wraps it as a base64 data URL, and passes it to
 * BitmapUtils. The checks are that the ImageView gets a drawable, that the written file has
 * exactly the original bytes, and that a data URL with nothing after the comma returns false.
 */
package com.gartatec.soft.swhy

import android.util.Base64
import android.widget.ImageView
import com.custom.baselib.BaseApplication
import com.gartatec.soft.swhy.utils.BitmapUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.URL

/** J58: BitmapUtils decodes a "data:...;base64,<payload>" string into an ImageView or a file. */
class Base64ImageTest : AppTestBase() {

    @Test
    fun decodesIntoImageViewAndFile() {
        val app = BaseApplication.baseApp
        // The image URL is built by swapping the API base URL's /rest/ suffix for the image path.
        val png = URL(server.baseUrl().replace("/rest/", "/img/avatar.png")).readBytes()
        val data = "data:image/png;base64," + Base64.encodeToString(png, Base64.DEFAULT)
        val image = ImageView(app)
        BitmapUtils.base64ToBitmap(data, image)
        assertNotNull(image.drawable)
        val out = File(app.cacheDir, "b64/avatar.png")
        assertTrue(BitmapUtils.base64ToFile(data, out.path))
        assertArrayEquals(png, out.readBytes())
        // an empty payload writes nothing
        assertFalse(BitmapUtils.base64ToFile("data:image/png;base64,", File(app.cacheDir, "b64/empty.png").path))
    }
}
