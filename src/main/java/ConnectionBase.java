/**
 * Shared state of the Bluetooth host and join sides: the connection state and the session that
 * receives the link events.
 */
public abstract class ConnectionBase {
	public volatile int state;
	public DebugLog session;

	/** Stops searching or hosting and releases Bluetooth. */
	public abstract void shutdown();
}
