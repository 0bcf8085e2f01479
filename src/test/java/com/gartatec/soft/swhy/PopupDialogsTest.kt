/*
 * Shows the two popup dialogs on a bare host activity, the way application code would, and checks
 * what they render and when they dismiss. The host is built lazily and set up once per test
 * instance, so both dialogs attach to a real activity window. days builds a FightBravelyDialog,
 * joins the text of its three digit views and returns that string paired with the dialog, so a
 * test can go on clicking it.
 */
package com.gartatec.soft.swhy

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.weight.AgreementDialog
import com.gartatec.soft.swhy.weight.FightBravelyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** J55 FightBravelyDialog and J60 AgreementDialog, shown as a caller would show them. */
class PopupDialogsTest : AppTestBase() {
    private val host: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * The count is zero-padded to three digits: an empty string gives 000, 42 gives 042 and 7
     * gives 007. The image URL is derived from the server base by swapping the rest path for an
     * image path.
     */
    private fun days(count: String) = FightBravelyDialog.Builder().setShowHintStr(count)
        .setmImageUrl(server.baseUrl().replace("/rest/", "/img/fight.png")).build(host).apply { show() }
        .let { d -> listOf(R.id.tv1, R.id.tv2, R.id.tv3).joinToString("") { d.findViewById<TextView>(it).text } to d }

    @Test
    fun fightBravelyShowsThreeDigitsAndSignCallsBack() {
        assertEquals("000", days("").first)
        assertEquals("042", days("42").first)
        val (shown, dialog) = days("7")
        assertEquals("007", shown)
        var signed = 0
        dialog.setListener { signed++ }
        // Tapping sign calls the listener exactly once but leaves the dialog open; only the close
        // button dismisses it.
        dialog.findViewById<View>(R.id.iv_sign).performClick()
        assertEquals(1, signed)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun agreementNeedsCheckboxAndOpensPolicy() {
        var accepted = false
        val dialog = AgreementDialog(host) { accepted = true }.apply { show() }
        dialog.findViewById<View>(R.id.tv_privacy).performClick()
        val policy = nextStarted(host)
        assertEquals(NewsDetailActivity::class.java.name, policy.component!!.className)
        assertEquals(MyConstant.SHOW_USER_INFO_URL, policy.getStringExtra(NewsDetailActivity.KEY_URL))

        // Confirming without the checkbox is refused with a toast, the dialog stays up, and the
        // first-run flag stays unset in the disk cache.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请勾选同意《隐私政策》", latestToast())
        assertTrue(dialog.isShowing)
        assertNull(CacheDiskStaticUtils.getString(AgreementDialog.AGREEMENT_FIRST))
        Thread.sleep(850) // the confirm button ignores a second tap within 800 ms
        dialog.findViewById<CheckBox>(R.id.cb).isChecked = true
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(accepted)
        assertFalse(dialog.isShowing)
        // Acceptance is recorded in the disk cache, with the key's own name stored as its value.
        assertEquals(AgreementDialog.AGREEMENT_FIRST, CacheDiskStaticUtils.getString(AgreementDialog.AGREEMENT_FIRST))
    }
}
