/**
 * What the Bluetooth host and join sides report to the screens. Errors: 0 no Bluetooth, 1 no game
 * on the phone chosen, 2 the other phones left (the game ends). Status: 2 waiting (the host for
 * phones to join, a joining phone for the host to let it in), 1 in the lobby, 3 the battle on
 * DebugLog.battle starts. Errors 2 and status 3, and a joined phone's 1, come from DebugLog.pump();
 * the others come from Bluetooth's own threads.
 */
public interface GameListener {
	/**
	 * Called for each phone a search finds; GameView lists at most four of them.
	 */
	void onDeviceFound(String name);

	void onDiscoveryFinished();

	void onError(int code);

	void onStatus(int code, boolean done);
}
