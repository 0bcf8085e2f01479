/*
 * Extends the JzvdStd player to forward playback events to a PlayUtils.OnMediaPlayerListener and
 * to let an external SeekBar drive seeking. Progress ticks report duration, position and
 * percentage. Errors report -1 and completion reports 100 through the same OnProgress call, so a
 * listener tells these apart by value. The listener must be set before playback starts, because
 * each callback calls it directly.
 */
package com.gartatec.soft.swhy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import cn.jzvd.JzvdStd;

import com.custom.baselib.utils.LogUtils;

public class MyVideo extends JzvdStd {

    private PlayUtils.OnMediaPlayerListener onMediaPlayerListener;

    private SeekBar showSeek;

    public void setShowSeek(SeekBar showSeek) {
        this.showSeek = showSeek;
    }

    public MyVideo(Context context) {
        super(context);
    }

    public MyVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        getOnMediaPlayerListener().OnGetDuration(duration);
        getOnMediaPlayerListener().OnShowThisTime(position);
        getOnMediaPlayerListener().OnProgress(progress);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        getOnMediaPlayerListener().OnProgress(-1);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        getOnMediaPlayerListener().OnProgress(100);
    }

    public PlayUtils.OnMediaPlayerListener getOnMediaPlayerListener() {
        return onMediaPlayerListener;
    }

    public void setOnMediaPlayerListener(PlayUtils.OnMediaPlayerListener onMediaPlayerListener) {
        this.onMediaPlayerListener = onMediaPlayerListener;
    }

    @Override
    public void onStatePlaying() {
        if (showSeek != null){
            // Attached each time playback starts, so dragging the external bar goes through this
            // class's onProgressChanged and on to the player's own seek handling.
            showSeek.setOnSeekBarChangeListener(this);
        }
        super.onStatePlaying();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtils.INSTANCE.d("state:"+state);
        super.onProgressChanged(seekBar, progress, fromUser);
    }

    public void onDestroy() {
        // Stops the pending timer that hides the control overlay.
        cancelDismissControlViewTimer();
    }

}
