/**
 * The network session: it owns the message channels of a Bluetooth game, applies what they
 * receive and sends the game's updates to the peers.
 */
public class DebugLog {
	public void write(String code) {
		GameBootstrap.appendLog(code);
	}

	public void appendLog(String text) {
		GameBootstrap.appendLog(text);
	}

	public boolean isConnected() {
		return false;
	}

	public int channelOf(byte[] message) {
		return 0;
	}

	public boolean handleBytes(byte[] message, boolean flag) {
		return true;
	}

	public boolean isBusy() {
		return false;
	}

	public void setState(int state) {
	}

	public void setPeerState(int peerId, boolean resyncing) {
	}

	public void recordPing(long millis) {
	}

	public void sendRaw(byte[] message) {
	}

	public boolean isRemote(byte playerId) {
		return false;
	}

	public void sendMove(byte slot, byte x, byte y, byte dir, boolean doubleClick) {
	}

	public void sendUpdate(byte a, byte b, int value) {
	}

	public void sendSync(byte peerId) {
	}

	public void close() {
	}

	public void onConnected() {
	}

	public void onFound() {
	}
}
