/*
 * Covers the game view's frame cycle as paint() drives it: logo then loading, touches scaled into
 * the 480 by 800 buffer, back-key handling, save data tied to the phone's line number, the
 * screen-lock wait and leaving the game.
 */
package com.seltevan.PhotoroidFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;

public class GameViewTest extends GameTestBase {

	@Test
	public void startShowsLogoThenLoadsAndPlays() {
		view.surfaceCreated(view.getHolder());
		// Each of the first 43 frames stays in LOGO, showing logo0 by frame 15 and logo1 by frame
		// 35; the 44th frame finishes loading all 1167 images, each with its own index, and
		// switches to PLAYING.
		for (int frame = 0; frame < 43; frame++) {
			view.paint();
			assertEquals(view.LOGO, view.state);
			if (frame == 15)
				assertEquals(colourOf(R.drawable.logo0), view.buff.getPixel(240, 400));
			if (frame == 35)
				assertEquals(colourOf(R.drawable.logo1), view.buff.getPixel(240, 400));
		}
		view.paint();
		assertEquals(view.PLAYING, view.state);
		assertEquals(1167, view.imgCount);
		assertEquals(1167, Arrays.stream(view.imgIndex, 0, 1167).distinct().count());

		view.paint();
		// The first playing frame fills the buffer with title_00 from corner to corner.
		assertEquals(colourOf(R.drawable.title_00), view.buff.getPixel(10, 10));
		assertEquals(colourOf(R.drawable.title_00), view.buff.getPixel(470, 790));
	}

	@Test
	public void touchDrawsAtTheScaledPointOnlyWhilePlaying() {
		int w = view.display.getWidth();
		int h = view.display.getHeight();
		view.surfaceCreated(view.getHolder());
		while (view.logoFrame < 42)
			view.paint();
		// This touch lands while the logo shows, so it must leave no mark on the buffer.
		touch(w / 2, h / 2);
		while (view.state == view.LOGO)
			view.paint();
		view.paint();
		// Screen y maps to buffer y as y*800/(h-72); with h = 800 the centre 400 becomes
		// 320000/728 = 439.
		int y = (h / 2) * 800 / (h - 72);
		assertEquals(colourOf(R.drawable.title_00), view.buff.getPixel(240, y));

		touch(w / 4, h / 2);
		view.paint();
		// x scales by 480/w, so on a 480-wide screen w/4 = 120 stays 120, while the centre keeps
		// title_00.
		assertEquals(colourOf(R.drawable.title_01), view.buff.getPixel((w / 4) * 480 / w, y));
		assertEquals(colourOf(R.drawable.title_00), view.buff.getPixel(240, y));
	}

	private void touch(int x, int y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * Back is consumed while the logo shows, so the activity stays; once playing, the key passes
	 * to the system default, which finishes the activity.
	 */
	@Test
	public void backIsKeptDuringTheLogoAndLeavesWhilePlaying() {
		view.surfaceCreated(view.getHolder());
		view.paint();
		pressBack();
		assertFalse(act.isFinishing());

		play();
		pressBack();
		assertTrue(act.isFinishing());
	}

	private void pressBack() {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void saveDataComesBackWithTheLineNumber() {
		TelephonyManager phone = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		// With nothing saved, slot 0 reads 200.
		assertEquals(200, view.LoadData()[0]);

		shadowOf(phone).setLine1Number("010-1234-5678");
		assertEquals(1000007777, view.LoadData()[99]);

		int[] saved = new int[100];
		for (int i = 0; i < 100; i++)
			saved[i] = i * 1000 - 7;
		// Slots 0 to 98 come back as saved, while slot 99 follows whichever line number the phone
		// reports at load time.
		view.SaveData(saved);
		shadowOf(phone).setLine1Number("+821012345678");
		int[] loaded = view.LoadData();
		assertArrayEquals(Arrays.copyOf(saved, 99), Arrays.copyOf(loaded, 99));
		assertEquals(1012345678, loaded[99]);
	}

	@Test
	public void screenLockWaitsThenResumesOrReplaysTheLogo() {
		KeyguardManager keyguard = (KeyguardManager) act.getSystemService(Context.KEYGUARD_SERVICE);
		play();
		shadowOf(keyguard).setinRestrictedInputMode(true);
		view.paint();
		// State 3 holds for as long as the keyguard restricts input and gives way to PLAYING when
		// it lifts.
		assertEquals(3, view.state);
		view.paint();
		assertEquals(3, view.state);
		shadowOf(keyguard).setinRestrictedInputMode(false);
		view.paint();
		assertEquals(view.PLAYING, view.state);

		shadowOf(keyguard).setinRestrictedInputMode(true);
		view.paint();
		// Once ImgNull drops the images during the wait, lifting the lock replays the logo.
		view.ImgNull();
		shadowOf(keyguard).setinRestrictedInputMode(false);
		view.paint();
		assertEquals(view.LOGO, view.state);
		while (view.state == view.LOGO)
			view.paint();

		// The frame loop has ended by the time the surface is gone.
		Thread render = view.mThread;
		view.surfaceDestroyed(view.getHolder());
		assertFalse(render.isAlive());
		shadowOf(keyguard).setinRestrictedInputMode(true);
		view.surfaceCreated(view.getHolder());
		// A surface created while input is restricted enters state 3 straight away.
		assertEquals(3, view.state);
	}

	@Test
	public void gameOutLeaves() {
		play();
		view.GameOut();
		assertTrue(act.isFinishing());
	}
}
