/*
 * Base for a peer link that trades byte-array messages. start marks the link connected and
 * launches a ReaderThread, and enqueue drops data until then; subclasses supply the byte transfer
 * through flushOutgoing and readIncoming. handleMessage sorts each arrival by its first byte into
 * control handling (error, handshake, sync, ping) or the inbox. processQueue then hands inbox
 * messages to the session, keeping a stall counter and a blocked flag for each peer channel.
 */
import java.io.IOException;
import java.util.Vector;

abstract class MessageChannel {
	/**
	 * Set when a handshake is handled; while it is set, requestSync on the host leaves syncing on.
	 */
	private boolean sentOnce;

	/**
	 * While true, handleMessage drops every type except 111, 107, 110, 105, 104, 106 and 1.
	 */
	private boolean syncing;

	public byte channelType;

	public int peerId;

	public int peerVersion;

	/**
	 * Send time of the last ping; the 103 reply measures the round trip from it.
	 */
	private long lastPingTime;

	protected boolean connected;

	protected Vector outbox;

	protected Vector inbox;

	private ReaderThread reader;

	private DebugLog session;

	private boolean ready;

	/**
	 * Per-channel arrays that start with one entry and are resized to maxPeer + 1 by resetQueues.
	 */
	private int[] stallCounts;

	private boolean[] unblocked;

	private boolean[] failedFlags;

	public MessageChannel(DebugLog l) {
		stallCounts = new int[] { 0 };
		unblocked = new boolean[] { true };
		failedFlags = new boolean[] { false };
		peerId = -1;
		connected = false;
		session = l;
		outbox = new Vector();
		inbox = new Vector();
	}

	public final void start() {
		connected = true;
		reader = new ReaderThread(this);
		reader.start();
	}

	/**
	 * Until this runs, ready is false and processQueue treats every message as channel 0, which is
	 * never blocked.
	 */
	public final void resetQueues(int maxPeer) {
		boolean guard = GameBootstrap.exceptionGuard;
		stallCounts = new int[maxPeer + 1];
		unblocked = new boolean[maxPeer + 1];
		failedFlags = new boolean[maxPeer + 1];
		for (int i = 0;; ++i) {
			if (i > maxPeer) {
				break;
			}
			stallCounts[i] = 0;
			unblocked[i] = true;
			failedFlags[i] = false;
			if (guard) {
				return;
			}
			if (guard) {
				break;
			}
		}
		ready = true;
	}

	abstract void onClose();

	/**
	 * Null and empty arrays are dropped, as is anything sent while disconnected.
	 */
	public final void enqueue(byte[] data) {
		if (!connected) {
			return;
		}
		if (data == null) {
			return;
		}
		if (data.length > 0) {
			outbox.addElement(data);
		}
	}

	protected final void sendPing() {
		lastPingTime = System.currentTimeMillis();
		byte[] pkt = new byte[1];
		pkt[0] = 102;
		enqueue(pkt);
	}

	abstract void flushOutgoing() throws IOException;

	abstract void readIncoming() throws IOException;

	/**
	 * An IOException while sending tears the link down through fail.
	 */
	public final void pump() {
		if (!connected) {
			return;
		}
		try {
			flushOutgoing();
		} catch (IOException e) {
			fail();
		}
	}

	/**
	 * Handled messages are removed. After 50 refusals from one peer, counted only while the
	 * session is not busy, that peer is marked failed. A failed peer's messages are then thrown
	 * away until a type 15 arrives, and a 14 message naming the channel is queued.
	 */
	public final void processQueue() {
		boolean guard = GameBootstrap.exceptionGuard;
		if (!connected) {
			return;
		}
		if (inbox.size() == 0) {
			return;
		}
		int peer = 0;
		int i = 0;
		try {
			i = 0;
			while (true) {
				if (i < unblocked.length) {
					unblocked[i] = true;
					i++;
					if (guard) {
						break;
					}
					continue;
				}
				i = 0;
				break;
			}
			// a message that could not be handled blocks the rest of its peer's messages for this pass
			while (i < inbox.size()) {
				byte[] data = (byte[]) inbox.elementAt(i);
				if (!ready) {
					peer = 0;
					if (guard) {
						peer = session.channelOf(data);
					}
				} else {
					peer = session.channelOf(data);
				}
				// Channels beyond the arrays fall back to 0.
				if (peer >= unblocked.length) {
					peer = 0;
				}
				if (peer != 0) {

					if (failedFlags[peer]) {
						if (data[0] == 15) {
							session.handleBytes(data, false);
							failedFlags[peer] = false;
						}
						inbox.removeElementAt(i);
						if (!guard) {
							continue;
						}
					}

					if (!unblocked[peer]) {
						i++;
						if (!guard) {
							continue;
						}
					}
				}

				if (!session.handleBytes(data, false)) {
					if (peer != 0) {

						unblocked[peer] = false;

						if (!session.isBusy()) {
							stallCounts[peer]++;
						}
						if (stallCounts[peer] > 50) {

							stallCounts[peer] = 0;
							failedFlags[peer] = true;

							if (session.isHost()) {
								Game.session.sendUpdate((byte) peer,
										(byte) peer, (byte) 1);
								if (!guard) {
									return;
								}
							}
							byte chan = (byte) peer;
							byte[] out = new byte[3];
							out[0] = 14;
							out[1] = chan;
							out[2] = (byte) peerId;
							enqueue(out);
							return;
						}
					} else {
						// A refused channel-0 message stays in the inbox and is retried on the
						// next pass.
						i++;
						if (guard) {
							stallCounts[peer] = 0;
							inbox.removeElementAt(i);
						}
					}
				} else {
					stallCounts[peer] = 0;
					inbox.removeElementAt(i);
				}
				if (guard) {
					return;
				}
			}
			return;
		} catch (Exception ee) {
			// The message that threw is dropped, so the next pass goes on to those behind it.
			inbox.removeElementAt(i);
		}
	}

	/**
	 * Example: 102 is answered with 103, and a 103 reply records the delay since lastPingTime and
	 * sends a new ping, so pings keep cycling.
	 */
	protected final void handleMessage(byte[] data) {
		if (data[0] == 111) {
			GameBootstrap.playerData.handleError(data[1]);
			disconnect();
			return;
		}
		if (data[0] == 107) {

			if (session.isHost()) {
				if (peerId != -1) {
					session.setPeerState(peerId, false);
				}
			}
			sentOnce = false;
			if (!session.isBusy()) {
				syncing = false;
				Game.session.sendSync(data[1]);
			}
			return;
		}
		if (data[0] == 110) {
			session.setState(2);
			onClose();
			return;
		}
		if (data[0] == 105) {
			session.setState(1);
			if (!session.isBusy()) {
				syncing = false;
				sendSyncAck();
			}
			return;
		}
		// A handshake clears both queues and enters syncing.
		if (data[0] == 104 || data[0] == 106) {
			outbox.removeAllElements();
			inbox.removeAllElements();
			if (data[0] == 104) {
				session.setState(0);
				if (!GameBootstrap.exceptionGuard) {
					syncing = true;
					return;
				}
			}
			if (peerId != -1) {
				if (session.isHost()) {
					session.setPeerState(peerId, true);
				}
			}
			sentOnce = true;
			syncing = true;
			return;
		}
		if (data[0] == 1) {
			session.handleBytes(data, false);
			return;
		}
		if (syncing) {
			return;
		}
		if (data[0] == 102) {
			byte[] out = new byte[1];
			out[0] = 103;
			enqueue(out);
			return;
		}
		if (data[0] == 103) {
			final long delta = System.currentTimeMillis() - lastPingTime;
			session.recordPing(delta);
			sendPing();
			return;
		}
		// Any other type waits in the inbox for processQueue.
		if (connected) {
			inbox.addElement(data);
		}
	}

	protected final void fail() {
		session.appendLog("XC");
		disconnect();
	}

	/**
	 * Runs once per link. A host with a known peer passes message 101 with the peer id to the
	 * session and sends it raw before closing.
	 */
	public final void disconnect() {
		if (!connected) {
			return;
		}
		connected = false;
		if (!session.isHost()) {
			session.setState(2);
			onClose();
		} else {
			if (peerId < 0) {
				onClose();
				return;
			}
			byte[] out = new byte[2];
			out[0] = 101;
			out[1] = (byte) peerId;
			session.handleBytes(out, false);
			session.sendRaw(out);
			if (GameBootstrap.exceptionGuard) {
				session.setState(2);
			}
			onClose();
		}
	}

	/**
	 * The handshake goes out at once through pump; the inbox is then cleared and syncing starts.
	 */
	public final void sendHandshake() {
		byte[] data = new byte[1];
		if (session.isHost()) {
			data[0] = 104;
			if (GameBootstrap.exceptionGuard) {
				data[0] = 106;
			}
		} else {
			data[0] = 106;

		}
		enqueue(data);
		pump();
		inbox.removeAllElements();
		syncing = true;
	}

	/**
	 * The host queues 105 and starts a sync for its peer; a client answers directly with 107 and a
	 * ping.
	 */
	public final void requestSync() {
		if (session.isHost()) {
			byte[] out = new byte[1];
			out[0] = 105;
			enqueue(out);
			if (!sentOnce) {
				syncing = false;
			}
			Game.session.sendSync((byte) peerId);
		} else {
			syncing = false;
			sendSyncAck();
		}
	}

	private void sendSyncAck() {
		byte[] out = new byte[2];
		out[0] = 107;
		out[1] = (byte) peerId;
		enqueue(out);
		sendPing();
	}
}
