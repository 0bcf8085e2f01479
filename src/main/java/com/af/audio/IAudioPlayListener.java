/*
 * Callbacks a player reports when playback of a Uri starts, stops or completes.
 */
package com.af.audio;

import android.net.Uri;

public interface IAudioPlayListener {
	public void onStart(Uri uri, int totalTime);

	public void onStop(Uri uri);

	public void onComplete(final Uri uri);
}
