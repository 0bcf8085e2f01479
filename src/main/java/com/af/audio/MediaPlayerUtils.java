/*
 * Wraps the shared AudioPlayManager instance so callers can play, stop, pause or restart audio by
 * file path. Playback passes the inner iAudioPlayListener, whose onStart forwards the reported
 * total time to the OnMediaPlayerListener, or to an empty default when none was set.
 */
package com.af.audio;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class MediaPlayerUtils {
	private Context context;
	private OnMediaPlayerListener onMediaPlayerListener;

	public MediaPlayerUtils(Context context) {
		this.context = context;

	}

	public OnMediaPlayerListener getOnMediaPlayerListener() {
		// Lazily creates a do-nothing listener so onStart never calls through null; setting null
		// later brings a fresh default back.
		if (onMediaPlayerListener == null) {
			onMediaPlayerListener = new OnMediaPlayerListener() {
				@Override
				public void OnGetDuration(int totalTime) {
				}
			};
		}
		return onMediaPlayerListener;
	}

	public void setOnMediaPlayerListener(
			OnMediaPlayerListener onMediaPlayerListener) {
		this.onMediaPlayerListener = onMediaPlayerListener;
	}

	/**
	 * 根据文件路径播放音乐
	 */
	public void toPlayChooseFile(String filePath) {

		try {
			File file = new File(filePath);

			// The path becomes a file Uri, handed to startPlay together with iAudioPlayListener.
			Uri uri = Uri.fromFile(file);
			AudioPlayManager.getInstance().startPlay(context, uri,
					iAudioPlayListener);

		} catch (Exception e) {

		}
	}

	/**
	 * 停止播放
	 */
	public void toStopPlay() {

		try {

			AudioPlayManager.getInstance().stopPlay();

		} catch (Exception e) {

		}
	}

	/**
	 * 音乐播放暂停
	 */
	public void toPause() {
		try {

			AudioPlayManager.getInstance().onPause();

		} catch (Exception e) {

		}
	}

	/**
	 * 重新播放
	 */
	public void reStart() {
		try {

			AudioPlayManager.getInstance().reStart();

		} catch (Exception e) {

		}
	}

	public interface OnMediaPlayerListener {
		/**
		 * 返回音乐文件的总时长
		 * 
		 * @param totalTime
		 *            总时长
		 */
		public void OnGetDuration(int totalTime);
	}

	/**
	 * Passed to startPlay; only onStart is acted on, while stop and completion are ignored here.
	 */
	IAudioPlayListener iAudioPlayListener = new IAudioPlayListener() {
		@Override
		public void onStart(Uri uri, int totalTime) {
			getOnMediaPlayerListener().OnGetDuration(totalTime);
		}

		@Override
		public void onStop(Uri uri) {
		}

		@Override
		public void onComplete(Uri uri) {
		}
	};

}
