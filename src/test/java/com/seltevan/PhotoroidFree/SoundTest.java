/*
 * Checks music clips, one-shot effects and vibration through the shadows Robolectric provides.
 */
package com.seltevan.PhotoroidFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SoundTest extends GameTestBase {

	@Test
	public void musicSwitchesClipsStopsAndPlaysAgain() {
		// Every source reports a 1000 ms duration so the shadow players can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		play();
		view.MPlay(101);
		MediaPlayer loop = view.mp[1].mPlayer;
		// As on a device, a call the player's state does not allow fails.
		shadowOf(loop).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		assertEquals(R.raw.s_01, shadowOf(loop).getSourceResId());
		assertTrue(loop.isPlaying());
		assertTrue(loop.isLooping());

		// Code 101 loops mp[1] and code 100 plays mp[0] once; starting one stops the other.
		view.MPlay(100);
		MediaPlayer once = view.mp[0].mPlayer;
		assertEquals(R.raw.s_00, shadowOf(once).getSourceResId());
		assertFalse(loop.isPlaying());
		assertTrue(once.isPlaying());
		assertFalse(once.isLooping());

		view.MPlay(view.STOP);
		assertFalse(once.isPlaying());
		assertFalse(loop.isPlaying());

		view.MPlay(101);
		assertTrue(loop.isPlaying());
	}

	@Test
	public void effectPlaysOnceAFrame() {
		play();
		view.MPlay(3);
		// A second call for the same effect within one frame adds no playback; after paint it
		// plays again.
		view.MPlay(3);
		assertEquals(1, shadowOf(view.sound_pool).getResourcePlaybacks(R.raw.beep_03).size());
		view.paint();
		view.MPlay(3);
		assertEquals(2, shadowOf(view.sound_pool).getResourcePlaybacks(R.raw.beep_03).size());
	}

	@Test
	public void vibrationLasts300ms() {
		play();
		view.VibPlay();
		Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}
}
