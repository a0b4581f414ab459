/**
 * Joins the host whose service the search found, on its own thread.
 */
final class ServiceConnectThread extends Thread {
	private final BluetoothDiscovery discovery;

	ServiceConnectThread(BluetoothDiscovery discovery) {
		this.discovery = discovery;
	}

	public void run() {
	}
}
