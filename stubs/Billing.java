/*
 * Stand-in for the app store's billing library, which is not rebuilt here. It answers unpaid;
 * only a test's own call to setPaid makes it answer paid.
 */
package stubs;

public class Billing {
	private static boolean paid = false;

	/**
	 * For tests only: what buy answers from now on.
	 */
	public static void setPaid(boolean answer) {
		paid = answer;
	}

	/**
	 * Asks to buy item index; true when it is paid.
	 */
	public static boolean buy(int index) {
		return paid;
	}
}
