/*
 * Runs RankServer on a free port for each test and points the static NewClient.port at it, then
 * restores the default so later tests are unaffected.
 */
package com.seltevan.PhotoroidFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.RankServer;

public class RankingTest extends GameTestBase {
	RankServer server;
	int defaultPort = NewClient.port;

	@Before
	public void startServer() throws IOException {
		server = new RankServer(0);
		server.start();
		NewClient.port = server.getPort();
	}

	@After
	public void stopServer() throws IOException {
		server.close();
		NewClient.port = defaultPort;
	}

	@Test
	public void ranksAgainstOtherNumbersWithScoresOutOfRangeSentAsZero() throws Exception {
		play();
		int[] first = new int[21];
		first[0] = 100000000;
		first[3] = 900;
		// 100000000 is out of range, so RankNetStart zeroes it in the caller's own array before
		// sending.
		send("01011112222", first);
		assertEquals(0, first[0]);

		int[] second = new int[21];
		second[0] = 1;
		second[3] = 100;
		second[6] = -5;
		int[] rank = send("01033334444", second);
		assertEquals(0, second[6]);
		// Places per slot: slot 0 has 1 against the first number's 0, place 1; slot 3 has 100
		// against 900, place 2; every other slot ties at 0, place 1.
		assertArrayEquals(new int[] { 1, 2, 1, 1, 1, 1, 1 }, Arrays.copyOf(rank, 7));
	}

	private int[] send(String number, int[] scores) throws InterruptedException {
		TelephonyManager phone = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setLine1Number(number);
		view.RankNetStart(scores);
		// Captured now because the view sets newClient to null once the reply is handled.
		NewClient client = view.newClient;
		for (int frame = 0; frame < 50 && view.RankNet; frame++) {
			Thread.sleep(20);
			view.paint();
		}
		assertFalse(view.RankNet);
		assertNull(view.newClient);
		return client.rank;
	}

	@Test
	public void noServerEndsTheRequestOnTheNextFrame() throws IOException {
		// With the server closed, the client's connect fails and its socket stays null, so run
		// returns at once.
		server.close();
		play();
		view.RankNetStart(new int[21]);
		assertNull(view.newClient.socket);
		view.paint();
		assertFalse(view.RankNet);
		assertNull(view.newClient);
	}
}
