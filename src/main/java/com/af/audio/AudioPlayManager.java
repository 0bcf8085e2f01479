/*
 * Plays one audio Uri at a time through a single shared MediaPlayer and reports start, stop and
 * completion to the listener given with that Uri. startPlay always stops the earlier playback
 * first, so the old listener gets onStop before the new playback begins. onPause and reStart pause
 * and resume the current player. release drops the player together with the stored Uri and
 * listener.
 */
package com.af.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 单例音频播放（MediaPlayer），支持暂停和继续
 */
public class AudioPlayManager {

	private static AudioPlayManager instance;

	private MediaPlayer mediaPlayer;
	private Uri playingUri;
	private IAudioPlayListener playListener;

	public static synchronized AudioPlayManager getInstance() {
		if (instance == null) {
			instance = new AudioPlayManager();
		}
		return instance;
	}

	/**
	 * 播放 uri，之前的播放先停止
	 */
	public void startPlay(Context context, final Uri uri, final IAudioPlayListener listener) {
		// This must run before the fields are overwritten, because stopPlay reads playingUri and
		// playListener to notify the previous listener.
		stopPlay();
		playingUri = uri;
		playListener = listener;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(mp -> {
			release();
			if (listener != null) {
				listener.onComplete(uri);
			}
		});
		try {
			mediaPlayer.setDataSource(context, uri);
			// prepare blocks until the source is ready, so getDuration below is valid. Any failure
			// releases the player and reports onStop.
			mediaPlayer.prepare();
			mediaPlayer.start();
			if (listener != null) {
				listener.onStart(uri, mediaPlayer.getDuration());
			}
		} catch (Exception e) {
			release();
			if (listener != null) {
				listener.onStop(uri);
			}
		}
	}

	public void stopPlay() {
		if (mediaPlayer == null) {
			return;
		}
		Uri uri = playingUri;
		IAudioPlayListener listener = playListener;
		try {
			mediaPlayer.stop();
		} catch (IllegalStateException ignored) {
		}
		release();
		if (listener != null) {
			listener.onStop(uri);
		}
	}

	public void onPause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 继续暂停的播放；没有暂停的播放时返回 false
	 */
	public boolean reStart() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			return true;
		}
		return false;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playingUri = null;
		playListener = null;
	}
}
