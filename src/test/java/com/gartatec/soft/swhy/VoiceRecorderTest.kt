/*
 * Drives the voice-recording screen under Robolectric. Each test opens ShowAudioActivity through
 * its static starter from a bare Activity. It then clicks views and advances the paused main
 * looper to move the recording and playback clocks, and checks status texts, toasts, the
 * MediaPlayer shadow's state and the activity's result. The shadow recorder writes nothing, so the
 * first test creates the recording file itself and registers its length with ShadowMediaPlayer
 * before playing it.
 */
package com.gartatec.soft.swhy

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.af.activity.ShowAudioActivity
import com.af.mvp.MainPresenter
import com.lqr.audio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** J51: the voice recorder, started by its own startShowAudioActivity; ShadowMediaRecorder/Player stand in for the device. */
class VoiceRecorderTest : AppTestBase() {
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun startRecorder() = Robolectric.buildActivity(Activity::class.java).setup().get().let {
        ShowAudioActivity.startShowAudioActivity(it)
        follow<ShowAudioActivity>(nextStarted(it))
    }

    /**
     * Idling after every click runs whatever the click posted, so the next assertion sees the
     * updated views.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { looper.idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * getDeclaredField looks only at the object's own class, so a field declared on a superclass
     * throws NoSuchFieldException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).let { it.isAccessible = true; it.get(this) as T }

    @Test
    fun recordPlayThenDeleteWithConfirm() {
        val act = startRecorder().get()
        assertEquals("点击录音", act.text(R.id.show_audio_status_tv))
        act.click(R.id.start_audio_layout)
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals("00:03", act.text(R.id.show_audio_status_tv))
        // Clicking audio_stop_layout during recording only raises a toast. finish_icon_iv below is
        // what ends the take, after which the status shows its length.
        act.click(R.id.audio_stop_layout)
        assertEquals("录制中请稍后", latestToast())
        act.click(R.id.finish_icon_iv)
        assertEquals("录制时长:00:03", act.text(R.id.show_audio_status_tv))
        assertEquals("00:03", act.text(R.id.show_time_end_tv))

        // the device's recorder writes the file; here the test does, at the recorder's path
        val file = act.field<MainPresenter>("mainPresenter").field<File>("saveFile")
        file.writeBytes(ByteArray(2048))
        // The 3000 ms duration matches the three seconds recorded. The 0 is the preparation delay,
        // so prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(act, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(3000, 0))
        var player: ShadowMediaPlayer? = null
        // Captures the shadow of the player the activity creates, so its state can be checked
        // below.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        act.click(R.id.play_audio_layout)
        assertEquals("暂停", act.text(R.id.play_audio_tv))
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        act.click(R.id.delete_audio_layout)
        assertEquals("请先暂停播放再删除该条录音", latestToast())
        // 2500 ms of playback reads 00:02, so the counter shows whole elapsed seconds only.
        looper.idleFor(Duration.ofMillis(2500))
        assertEquals("00:02", act.text(R.id.show_time_start_tv))
        act.click(R.id.play_audio_layout)
        assertEquals("播放", act.text(R.id.play_audio_tv))
        assertEquals(ShadowMediaPlayer.State.PAUSED, player!!.state)
        // playing again goes on from where the sound and the counter stopped
        act.click(R.id.play_audio_layout)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        assertEquals(2500.0, player!!.currentPositionRaw.toDouble(), 100.0)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("00:03", act.text(R.id.show_time_start_tv))
        // One more second passes the 3000 ms length, and the counter stops at 00:03. END rather
        // than PLAYBACK_COMPLETED shows the activity also released the player.
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("播放", act.text(R.id.play_audio_tv))

        act.click(R.id.delete_audio_layout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.hint_ok_tv).performClick()
        assertFalse(file.exists())
        assertEquals("点击录音", act.text(R.id.show_audio_status_tv))
        // With the recording deleted, OK still returns result 101, with an empty filePath.
        act.click(R.id.send_audio_ok)
        assertEquals(101, shadowOf(act).resultCode)
        assertEquals("", shadowOf(act).resultIntent.getStringExtra("filePath"))
    }

    @Test
    fun tenMinuteLimitEndsRecordingAndOkReturnsKeptFile() {
        val controller = startRecorder()
        val act = controller.get()
        act.click(R.id.start_audio_layout)
        act.click(R.id.send_audio_ok)
        assertFalse(act.isFinishing)
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals("01:00", act.text(R.id.show_audio_status_tv))
        looper.idleFor(Duration.ofMinutes(9))
        // After ten minutes of looper time the take has stopped by itself. Only the 09:5 prefix is
        // checked, so the exact stop second may vary.
        assertTrue(act.text(R.id.show_audio_status_tv).startsWith("录制时长:09:5"))
        act.click(R.id.send_audio_ok)
        assertEquals(101, shadowOf(act).resultCode)
        val file = File(shadowOf(act).resultIntent.getStringExtra("filePath")!!)
        assertEquals(File(act.filesDir, "audio"), file.parentFile)
        // The shadow recorder leaves no file, so the test writes one to see whether destroying the
        // activity removes it.
        file.writeBytes(ByteArray(16))
        controller.destroy()
        assertTrue(file.exists())
    }
}
