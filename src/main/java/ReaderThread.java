/*
 * Polls a MessageChannel on its own thread with readIncoming, yielding and sleeping 1 ms between
 * reads; an IOException calls disconnect, and the loop ends once connected reads false.
 */
import java.io.IOException;

final class ReaderThread extends Thread {

	private final MessageChannel connection;

	ReaderThread(MessageChannel connection) {
		this.connection = connection;
	}

	public final void run() {
		boolean guard = GameBootstrap.exceptionGuard;
		while (connection.connected) {
			try {
				connection.readIncoming();
			} catch (IOException e) {
				connection.disconnect();
			}
			try {
				yield();
				sleep(1L);
			} catch (Exception e) {
				if (!guard)
					continue;
				break;
			}
		}
	}
}
