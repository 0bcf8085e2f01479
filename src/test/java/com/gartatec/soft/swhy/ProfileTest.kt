/*
 * Exercises the profile form in the two modes set by the type extra. Type 1 confirms a profile and
 * moves on to home; type 2 edits it under the title 个人信息. The confirm test walks the area picker,
 * feeds back an avatar through the gallery result, and fills in address and email. It then reads
 * the user back from the server to check that every field was saved. The rejection test enters a
 * bad email and checks that the form stays open and nothing reaches the server.
 */
package com.gartatec.soft.swhy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.gartatec.soft.swhy.module.login.ConfirmUserInfoActivity
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.ui.activity.MainActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** J5: confirm/edit the profile — area picker, avatar upload, user/update; and the save error path. */
class ProfileTest : AppTestBase() {

    private fun open(type: Int) = launch(ConfirmUserInfoActivity::class.java,
        Intent(App.app, ConfirmUserInfoActivity::class.java).putExtra("type", type)).get()

    /**
     * Searches the view tree depth first for the first NumberPicker and returns null when there is
     * none, so the !! at the call site fails if the picker layout changes.
     */
    private fun firstPicker(v: View): NumberPicker? = if (v is NumberPicker) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { firstPicker(g.getChildAt(it)) } }

    @Test
    fun confirmProfileWithAreaAndAvatar() {
        signIn("13800000002")
        val page = open(1)
        // area picker over assets/province.json: third province, its first city and district
        page.findViewById<View>(R.id.tv_szdq_value).performClick()
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Only the first picker found is moved; the expected text relies on the other columns
        // still being at their first entry when 确定 is pressed.
        firstPicker(picker)!!.value = 2
        clickText(picker, "确定")
        assertEquals("广东省广州市越秀区", page.findViewById<TextView>(R.id.tv_szdq_value).text.toString())
        // avatar from the gallery, returned through PictureSelector's result
        shadowOf(App.app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.findViewById<View>(R.id.view_head).performClick()
        clickText(waitDialog("从相册选择"), "从相册选择")
        val pick = nextStarted(page)
        // Resolving the started intent shows that some activity can handle it; the gallery itself
        // is never driven, and its result is fed back below.
        assertNotNull(page.packageManager.resolveActivity(pick, 0))
        // These bytes are later compared, byte for byte, with what the uploaded photo URL serves.
        val img = File(App.app.cacheDir, "head.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        // path and compressPath both name the same file, so the uploaded bytes are that file's
        // bytes whichever path the page reads.
        val media = LocalMedia().apply { path = img.path; isCompressed = true; compressPath = img.path }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        waitUntil { latestToast() == "上传成功" }
        val photo = App.app.myUserInfo.photo
        // Fetching the stored photo URL must return exactly the written bytes, which covers the
        // whole upload round trip.
        assertArrayEquals(img.readBytes(), URL(photo).readBytes())
        assertTrue(page.findViewById<SimpleDraweeView>(R.id.sdv_head).controller.toString().contains(photo))
        Thread.sleep(850) // the selector ignores a second opening within 800 ms
        page.findViewById<View>(R.id.view_head).performClick()
        // The camera option must also start a resolvable activity; no result is fed back, so the
        // avatar stays the uploaded one.
        clickText(waitDialog("拍照"), "拍照")
        assertNotNull(page.packageManager.resolveActivity(nextStarted(page), 0))
        page.findViewById<EditText>(R.id.tv_lxdz_value).setText("天河路1号")
        page.findViewById<EditText>(R.id.tv_gryx_value).setText("li@example.com")
        page.findViewById<View>(R.id.confirm_btn).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(page).component!!.className)
        assertEquals("确认成功", latestToast())
        // The user is read from the server, not from the app's cache, so the check covers what was
        // saved; confirmFlg must have become 1.
        val stored = runBlocking { HttpRepository.apiService.refreshUserInfoAsync() }.data!!
        assertEquals(listOf("1", "广东省广州市越秀区", "天河路1号", "li@example.com", photo),
            listOf(stored.confirmFlg, stored.area, stored.address, stored.email, stored.photo))
    }

    @Test
    fun rejectedSaveKeepsTheForm() {
        signIn()
        val page = open(2)
        assertEquals("个人信息", page.findViewById<TextView>(R.id.title_tv).text.toString())
        page.findViewById<EditText>(R.id.tv_qyyx_value).setText("not-an-email")
        page.findViewById<View>(R.id.confirm_btn).performClick()
        waitUntil { latestToast() == "邮箱格式不正确" }
        assertFalse(page.isFinishing)
        // None of the dialogs shown so far may still be open after the refusal.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // The server still holds some other enterprise email, so the invalid value was never
        // saved.
        assertNotEquals("not-an-email", runBlocking { HttpRepository.apiService.refreshUserInfoAsync() }.data!!.enterpriseEmail)
    }
}
