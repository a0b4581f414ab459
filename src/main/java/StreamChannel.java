import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamChannel extends MessageChannel {
	private InputStream input;

	private OutputStream output;

	private boolean reading;

	public StreamChannel(DebugLog session, InputStream in, OutputStream out) {
		super(session);
		reading = false;
		boolean guard = GameBootstrap.exceptionGuard;
		input = in;
		output = out;
		// The joining phone's version, which the host checks below.
		peerVersion = session.peerVersion;
		start();
		if (!session.isHost()) {
			sendPing();
			if (!guard) {
				session.appendLog("c");
				return;
			}
		}
		// A nonzero peerVersion is turned away with error code 9 below 4 or 10 above 4; a value of
		// exactly 4 passes.
		if (peerVersion != 0) {
			int code = -1;
			do {
				if (peerVersion < 4) {
					code = 9;
					if (!guard) {
						break;
					}
				}
				if (peerVersion > 4) {
					code = 10;
				}
			} while (false);
			if (code != -1) {
				byte[] data = new byte[2];
				data[0] = 111;
				data[1] = (byte) code;
				enqueue(data);
				try {
					flushOutgoing();
				} catch (IOException ec) {
				}
				disconnect();
			}
		}
		session.appendLog("c");
	}

	public final void onClose() {
		connected = false;
		try {
			input.close();
		} catch (Exception e) {
		}
		try {
			output.close();
		} catch (Exception ec) {
		}
	}

	protected final void flushOutgoing() throws IOException {
		boolean guard = GameBootstrap.exceptionGuard;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// each message goes out with a 4-byte length prefix
		while (outbox.size() > 0) {
			byte[] data = (byte[]) outbox.elementAt(0);
			// Every message in the queue is gathered into one buffer, so the stream gets a single
			// write and flush.
			outbox.removeElementAt(0);
			if (data.length <= 0) {
				continue;
			}
			out.write(GameBootstrap.intToBytes(data.length));
			out.write(data);
			if (guard) {
				return;
			}
			if (guard) {
				break;
			}
		}
		if (out.size() > 0) {
			output.write(out.toByteArray());
			output.flush();
		}
	}

	protected final void readIncoming() throws IOException {
		// The reading flag blocks re-entry. An exception leaves it set, which stops further reads.
		if (reading) {
			return;
		}
		reading = true;
		byte[] buf = new byte[4];
		readFully(buf);
		final int length = GameBootstrap.bytesToInt(buf);
		// A zero or negative length means the stream is out of step, so the read fails and the
		// caller drops the connection.
		if (length <= 0) {
			throw new IOException("length " + length);
		}
		// the body is read in pieces so the buffer only grows with bytes that arrive
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		byte[] chunk = new byte[Math.min(length, 1024)];
		int remaining = length;
		while (remaining > 0) {
			if (chunk.length > remaining) {
				chunk = new byte[remaining];
			}
			readFully(chunk);
			message.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
		}
		handleMessage(message.toByteArray());
		reading = false;
	}

	private void readFully(final byte[] buf) throws IOException {
		int read = 0;
		byte[] b = new byte[1];
		while (true) {
			int len;
			// The input is read one byte at a time until the buffer is full. A stream that reaches
			// its end (-1) ends the link.
			if ((len = input.read(b)) > 0) {
				buf[read] = b[0];
				++read;
			}
			if (len < 0) throw new IOException("end of stream");
			if (read == buf.length) {
				break;
			}
		}
	}
}
