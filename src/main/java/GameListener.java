/**
 * What the Bluetooth host and join sides report to the screens.
 */
public interface GameListener {
	void onDeviceFound(String name);

	void onDiscoveryFinished();

	void onError(int code);

	void onStatus(int code, boolean done);
}
