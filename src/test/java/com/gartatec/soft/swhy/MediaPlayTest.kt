/*
 * Drives PlayUtils against a MyVideo placed in a bare Activity, with ShadowMediaPlayer supplying
 * two sources. One source plays 20 s cleanly, and the other reports an error one second in. The
 * listener records the duration, the current time and every progress value. It also collects,
 * separately, the values seen once the state has reached STATE_AUTO_COMPLETE or higher. Every
 * play, restart or seek is followed by surfaceAndPlay, which delivers the surface and waits for
 * STATE_PLAYING. Jzvd.releaseAllVideos runs after each test.
 */
package com.gartatec.soft.swhy

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd
import com.gartatec.soft.swhy.utils.MyVideo
import com.gartatec.soft.swhy.utils.PlayUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** J57 PlayUtils driving MyVideo → JZMediaSystem → MediaPlayer (ShadowMediaPlayer), as a caller would. */
class MediaPlayTest : AppTestBase() {
    private lateinit var video: MyVideo
    /**
     * A getter, so it shadows whichever MediaPlayer the media interface holds at the moment of the
     * call.
     */
    private val player get() = shadowOf((video.mediaInterface as JZMediaSystem).mediaPlayer)

    /** Delivers the surface the way Android does once the TextureView is laid out, then lets the player prepare. */
    private fun surfaceAndPlay() {
        video.textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 640, 360)
        waitUntil { video.state == Jzvd.STATE_PLAYING }
    }

    /**
     * Drains the looper behind mMediaHandler so that queued player calls take effect before the
     * shadow player's state is read.
     */
    private fun mediaIdle() = shadowOf(video.mediaInterface.mMediaHandler.looper).idle()

    @After
    fun release() = Jzvd.releaseAllVideos()

    @Test
    fun playUtilsReportsDurationProgressPausesResumesSeeksAndCompletes() {
        val url = "http://media.example/talk.mp3"
        val broken = "http://media.example/broken.mp3"
        // MediaInfo(20000, 0) means a 20000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(20000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken),
            ShadowMediaPlayer.MediaInfo(20000, 0).apply { scheduleErrorAtOffset(1000, 1, -1004) })
        val host = launch(Activity::class.java).get()
        video = MyVideo(host).also { host.setContentView(it) }
        var duration = 0L; var time = 0L; val progress = ArrayList<Int>(); val ended = ArrayList<Int>()
        video.onMediaPlayerListener = object : PlayUtils.OnMediaPlayerListener {
            override fun OnGetDuration(d: Long) { duration = d }
            override fun OnShowThisTime(t: Long) { time = t }
            override fun OnProgressChange(p: Int) {}
            // ended receives progress only while the state is at or above STATE_AUTO_COMPLETE.
            // That covers both the completion value and the error value checked at the end.
            override fun OnProgress(p: Int) { progress.add(p); if (video.state >= Jzvd.STATE_AUTO_COMPLETE) ended.add(p) }
        }
        val play = PlayUtils(host).apply { jzvdStd = video }
        play.toPlayChooseFile(url)
        surfaceAndPlay()
        // Advances simulated time on the main looper by six seconds. The wait then requires the
        // reported time to reach 6000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitUntil { time >= 6000 }
        assertEquals(20000L, duration)
        // Progress is the truncated percentage of the duration. For example, 6000 of 20000 ms
        // gives 30.
        assertEquals((time * 100 / duration).toInt(), progress.last())

        play.toPause()
        mediaIdle()
        assertEquals(Jzvd.STATE_PAUSE, video.state)
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.state)

        // Resuming also needs the surface delivered again before playback is in STATE_PLAYING. The
        // position must carry on from at least 6000 ms.
        play.reStart()
        surfaceAndPlay()
        mediaIdle()
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        assertTrue(player.currentPositionRaw >= 6000)

        // After the seek to 15000 ms, the drained position must lie within the following second.
        play.seekTo(url, 15000)
        surfaceAndPlay()
        mediaIdle()
        assertTrue(player.currentPositionRaw in 15000..16000)

        // Six more seconds from about 15 s passes the 20 s end, so playback completes. The first
        // value recorded at completion must be 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitUntil { video.state == Jzvd.STATE_AUTO_COMPLETE }
        assertEquals(100, ended.first())

        // Cleared so that only values from the broken source are checked below.
        ended.clear()
        play.toPlayChooseFile(broken)
        surfaceAndPlay()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil { video.state == Jzvd.STATE_ERROR }
        // The error is reported through OnProgress as -1.
        assertEquals(-1, ended.first())
    }
}
