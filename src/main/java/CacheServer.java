import java.util.Vector;

import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The host of a Bluetooth game: it accepts join requests on its service and then connects back
 * to every phone that joined.
 */
public final class CacheServer extends ConnectionBase {
	public static final UUID[] uuidSet = {new UUID("4f2b1c9e8a7d4b3c9e1f2a3b4c5d6e7f", false)};
	public volatile boolean running;
	public volatile boolean stopped;
	public GameListener listener;
	private StreamConnectionNotifier notifier;
	private final Vector queue = new Vector();
	private boolean delayed;
	private int retries;

	public void resetConnection() {
	}

	public void beginRequest() {
	}

	public boolean process(CacheEntry entry) {
		return false;
	}

	static StreamConnectionNotifier notifier(CacheServer s) {
		return s.notifier;
	}

	static Vector getQueue(CacheServer s) {
		return s.queue;
	}

	static boolean isDelayed(CacheServer s) {
		return s.delayed;
	}

	static boolean setDelayed(CacheServer s, boolean v) {
		return s.delayed = v;
	}

	static int incrementRetries(CacheServer s) {
		return s.retries++;
	}

	static int getRetries(CacheServer s) {
		return s.retries;
	}

	static int setRetries(CacheServer s, int v) {
		return s.retries = v;
	}

	/** Phones are told apart by the device address of their url. */
	static String normalizeUrl(String url) {
		int start = url.indexOf("://") + 3;
		int end = start;
		while (end < url.length() && url.charAt(end) != ':' && url.charAt(end) != ';') {
			end++;
		}
		return url.substring(start, end).toUpperCase();
	}
}
