package com.seltevan.PhotoroidFree;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens the game as Robolectric starts it and does the host's part: the surface callbacks, and
 * frames driven through paint().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	PhotoroidActivity act;
	GameView view;

	@Before
	public void open() {
		act = Robolectric.buildActivity(PhotoroidActivity.class).setup().get();
		view = act.mGameView;
	}

	@After
	public void close() {
		// As on a device, only a created surface is destroyed.
		if (view.mThread != null)
			view.surfaceDestroyed(view.getHolder());
	}

	/** Creates the surface and paints through the logo and loading until the game plays. */
	void play() {
		view.surfaceCreated(view.getHolder());
		for (int i = 0; i < 100 && view.state == view.LOGO; i++)
			view.paint();
		assertEquals(view.PLAYING, view.state);
	}

	int colourOf(int drawable) {
		return BitmapFactory.decodeResource(act.getResources(), drawable).getPixel(0, 0);
	}
}
