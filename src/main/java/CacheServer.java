import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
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

	/** Opens the game's service and takes join requests; no Bluetooth is onError(0). */
	CacheServer(DebugLog session, GameListener l) {
		this.session = session;
		listener = l;
		try {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + uuidSet[0]);
			running = true;
			new ConnectionThread(this).start();
		} catch (Exception e) {
			l.onError(0);
		}
	}

	/** Takes no more joins and connects back to every phone that joined. */
	void openLobby() {
		closeNotifier();
		new QueueWorker(this).start();
	}

	public void shutdown() {
		stopped = true;
		closeNotifier();
	}

	private void closeNotifier() {
		running = false;
		try {
			notifier.close();
		} catch (Exception e) {
		}
	}

	/**
	 * A join request was served (or none yet): the session counts the phones waiting, and the
	 * lobby can open (state 2).
	 */
	public void resetConnection() {
		state = 2;
		session.players = queue.size() + 1;
		listener.onStatus(2, false);
	}

	/** A phone's join request is being read (state 1): the lobby waits for it. */
	public void beginRequest() {
		state = 1;
	}

	/** Connects back to the phone's url and makes its channel in the session, checking its version. */
	public boolean process(CacheEntry entry) {
		try {
			session.peerVersion = entry.version;
			session.add((StreamConnection) Connector.open(entry.url));
			return true;
		} catch (Exception e) {
			return false;
		}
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
