package com.seltevan.PhotoroidFree;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One raw sound resource in a MediaPlayer; a stopped clip is prepared again before it plays.
 */
public class AudioClip {
	MediaPlayer mPlayer;
	boolean stopped = false;

	public AudioClip(Context context, int resID) {
		mPlayer = MediaPlayer.create(context, resID);
	}

	/**
	 * Plays from the start, looping when loop is true.
	 */
	public void play(boolean loop) {
		try {
			if (stopped) {
				mPlayer.prepare();
				stopped = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.setLooping(loop);
		mPlayer.seekTo(0);
		mPlayer.start();
	}

	/**
	 * A clip that is not playing stays as it is.
	 */
	public void stop() {
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
			stopped = true;
		}
	}

	public void release() {
		mPlayer.release();
	}
}
