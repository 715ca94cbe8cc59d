package com.seltevan.PhotoroidFree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import stubs.Billing;

/**
 * The start: loads the native core and shows the game view. chage_result carries a purchase's
 * answer to GameView: -1 pending, 1 paid, 0 not paid.
 */
public class PhotoroidActivity extends Activity {
	GameView mGameView;
	int chage_result = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("photoroid");
		mGameView = new GameView(this);
		setContentView(mGameView);
	}

	/**
	 * Keys go to the game first; when it does not consume one, the system's default follows, so
	 * back leaves.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mGameView.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	public void BuyNetStart(int index) {
		chage_result = Billing.buy(index) ? 1 : 0;
	}

	/**
	 * Opens the game's own page in the store.
	 */
	public void beanUs() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ getPackageName())));
	}
}
