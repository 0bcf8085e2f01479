/*
 * Drives one MyVideo supplied through setJzvdStd: it plays a chosen URL, pauses, restarts, seeks
 * and releases the player. Most calls swallow any exception, so with no player set or after
 * onDestroy they do nothing.
 */
package com.gartatec.soft.swhy.utils;

import android.content.Context;

import cn.jzvd.JZDataSource;

public class PlayUtils {

    private MyVideo jzvdStd;

    /**
     * Stays empty until the first successful play and decides between a fresh setUp and switching
     * the source.
     */
    private String oldUrl = "";

    private Context context;

    public PlayUtils(Context context) {
        this.context = context;
    }

    public PlayUtils() {}

    public MyVideo getJzvdStd() {
        return jzvdStd;
    }

    public void setJzvdStd(MyVideo jzvdStd) {
        this.jzvdStd = jzvdStd;
    }

    public void toPlayChooseFile(String url) {

        try {
            if ("".equals(oldUrl)) {
                getJzvdStd().setUp(url, "");
                getJzvdStd().startVideo();
            } else {
                // Later files replace the source and start from position 0.
                getJzvdStd().changeUrl(new JZDataSource(url, ""), 0);
            }
            // This is set only when the calls above did not throw, so a failed first play is
            // retried with setUp next time.
            oldUrl = url;
        } catch (Exception e) {

        }

    }

    public void toPause() {
        try {
            MyVideo.goOnPlayOnPause();
        } catch (Exception e) {

        }
    }

    public void reStart() {
        try {
            getJzvdStd().startVideo();
        } catch (Exception e) {
        }
    }

    public void onDestroy() {
        try {
            getJzvdStd().onDestroy();
            jzvdStd = null;
        } catch (Exception e) {

        }

    }

    public void seekTo(String url, long position) {
        getJzvdStd().changeUrl(new JZDataSource(url, ""), position);
    }

    public interface OnMediaPlayerListener {
        void OnGetDuration(long duration);

        void OnShowThisTime(long time);

        void OnProgressChange(int progress);

        void OnProgress(int progress);
    }

}
