package com.welmerex.gaea.client.html.js;

import android.media.MediaPlayer;

/**
 * The audio player a page's script plays through. The script side sets player and status;
 * pages and stacks stop and release it when they go.
 */
public class JSAudioPlayerHolder {

	/**
	 * Scripts read these numbers through JSAudioPlayerValue's status.
	 */
	public static final int MEDIA_STOPPED = 0;
	public static final int MEDIA_RUNNING = 1;
	public static final int MEDIA_PAUSED = 2;

	/**
	 * Package-private so JSAudioPlayerValue can set them.
	 */
	MediaPlayer player;
	int status = MEDIA_STOPPED;

	public int getStatus() {
		return status;
	}

	/** Stops what plays or is paused. */
	public void stop() {
		// Only a player that is running or paused is stopped; MediaPlayer.stop in other states
		// throws IllegalStateException.
		if (player != null && (status == MEDIA_RUNNING || status == MEDIA_PAUSED)) {
			player.stop();
		}
		status = MEDIA_STOPPED;
	}

	/** Frees the player; the holder plays nothing more. */
	public void release() {
		// Cleared after release, so a second release does nothing.
		if (player != null) {
			player.release();
			player = null;
		}
		status = MEDIA_STOPPED;
	}
}
