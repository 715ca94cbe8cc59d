/*
 * Drives a purchase and the store link through the game view once it plays: after the next frame
 * the activity's chage_result must hold the billing answer, 0 unpaid or 1 paid, and view.buying
 * must be clear.
 */
package com.seltevan.PhotoroidFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import stubs.Billing;

public class BillingTest extends GameTestBase {

	@Test
	public void purchasePassesTheStoresAnswer() {
		play();
		view.BuyNetStart(2);
		view.paint();
		assertEquals(0, act.chage_result);
		assertFalse(view.buying);

		Billing.setPaid(true);
		try {
			view.BuyNetStart(2);
			view.paint();
			assertEquals(1, act.chage_result);
			assertFalse(view.buying);
		} finally {
			// The paid answer is static and outlives this test, so it goes back to unpaid even
			// when an assertion fails.
			Billing.setPaid(false);
		}
	}

	@Test
	public void beanUsOpensTheGamesStorePage() {
		play();
		view.beanUs();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.seltevan.PhotoroidFree", intent.getDataString());
	}
}
