/**
 * Waits 5 seconds, then starts the owner's service search unless one is already running.
 */
final class StartDelayThread extends Thread {

	private final BluetoothDiscovery owner;

	StartDelayThread(final BluetoothDiscovery owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			Thread.yield();
			Thread.sleep(5000L);
		} catch (Exception e) {
		}
		if (BluetoothDiscovery.isSearchingServices(owner)) {
			return;
		}
		BluetoothDiscovery.startServiceSearch(owner);
	}

}
