/**
 * Runs one service search for the owner's remote device. It waits 5 seconds first when a retry is
 * flagged and quits if the owner is closed. Otherwise it stores the search's transaction id, and a
 * failed start goes to retryServiceOf.
 */
final class ServiceSearchThread extends Thread {

	private final BluetoothDiscovery owner;

	ServiceSearchThread(BluetoothDiscovery owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (BluetoothDiscovery.isRetrying(owner)) {
			try {
				sleep(5000L);
			} catch (Exception e) {
			}
		}
		if (BluetoothDiscovery.isClosed(owner)) {
			return;
		}
		BluetoothDiscovery.setRetrying(owner, true);
		try {
			BluetoothDiscovery.setTransactionId(owner, BluetoothDiscovery.getAgent(owner)
					.searchServices(null, CacheServer.uuidSet,
							BluetoothDiscovery.getRemoteDevice(owner),
							BluetoothDiscovery.getSelf(owner)));
			BluetoothDiscovery.setServiceSearchPending(owner, true);
		} catch (Exception e) {
			BluetoothDiscovery.retryServiceOf(owner);
		}
		return;
	}

}
