// Stand-in for the SMS billing service: it answers "not paid"; only a test's own call to setPaid
// changes that.
package billing;

public final class SmsBilling {
	private static boolean paid;

	/** Asks for a purchase at the price; true once it is paid. */
	public static boolean pay(String price) {
		return paid;
	}

	public static void setPaid(boolean value) {
		paid = value;
	}
}
