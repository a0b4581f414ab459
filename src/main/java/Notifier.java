/**
 * A short notice shown over the menus, such as the new count of the selected item after a buy.
 */
public final class Notifier {
	public static Notifier instance = new Notifier();
	public String text;
	public int ticks;

	public void show(String text) {
		this.text = text;
		// Each call replaces the text and restarts the count at 40.
		this.ticks = 40;
	}
}
