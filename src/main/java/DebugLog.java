import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

/**
 * The network session: it owns the message channels of a Bluetooth game, applies what they
 * receive and sends the game's updates to the peers. The host holds one channel per joined phone
 * and is player 0; a phone that joined holds one channel, to the host.
 *
 * Game messages: [20, playerId, players, map, mode, limit, friendly fire] the state the host
 * sends a phone (map -1 is the lobby), [21, slot, x, y, dir] a unit's step from cell (x, y), [22,
 * slot, item, x, y] an item used, [23, x, y, value (4 bytes)] a cell's health from the host, [24,
 * slot, x, y, items (14), levels (14), points, 4 bytes each] a unit's loadout at the start and
 * after it took the pickup on (x, y), with the points the pickup gave, [25, slot, health (4
 * bytes), attacker] a unit's health from the host, [26, slot, who, command, x, y, sub] a flag
 * taken or returned (Game.enqueue), [15, slot, x, y] the cell of a unit whose messages a phone
 * gave up on ([14, slot, phone]). A player's unit has the slot player id + 1; a phone decides
 * what its own units take, the host decides the hits.
 */
public class DebugLog {
	/**
	 * This phone's player id (the host is 0), the number of phones (on the host before the lobby:
	 * with those that asked to join), the map of the battle or -1.
	 */
	public int me, players = 1, battle = -1;
	public long ping;
	/** Host: the version of the phone whose channel is being made, which StreamChannel checks. */
	public int peerVersion;
	/** The host's CacheServer or the joining phone's BluetoothDiscovery. */
	public ConnectionBase finder;
	public boolean host;
	private GameListener listener;
	private final Vector channels = new Vector();
	/** The leaves ([101, id]) the links' threads reported, applied by pump. */
	private final Vector left = new Vector();
	/** Joined: this phone's own mode, limit and friendly fire, which the host's state overrides until it leaves. */
	private byte[] own;
	/** Host: the phones (a bit per player id) whose handshake asks for the state. */
	private int resyncing;
	/** Joined: a sync the host asked for while the game was busy, answered once it is not. */
	private boolean syncDue;

	/**
	 * Hosts a game: the phone takes join requests (onStatus(2, false) after each) until
	 * openLobby().
	 */
	public static DebugLog host(GameListener l) {
		DebugLog s = start(l, true);
		s.finder = new CacheServer(s, l);
		return s;
	}

	/**
	 * Joins a game: finder lists the phones found; after connectToDevice(i), onStatus(2, false)
	 * when the host took the request and onStatus(1, true) when the host let this phone in.
	 */
	public static DebugLog join(GameListener l) {
		DebugLog s = start(l, false);
		s.own = new byte[] {GameBootstrap.gameState, (byte) GameBootstrap.scoreLimit, (byte) (GameBootstrap.friendlyFire ? 1 : 0)};
		(s.finder = new BluetoothDiscovery(s, l)).session = s;
		return s;
	}

	private static DebugLog start(GameListener l, boolean host) {
		DebugLog s = new DebugLog();
		s.listener = l;
		s.host = Game.authoritative = host;
		Game.isOnline = true;
		Game.session = s;
		return s;
	}

	/** Host: takes no more joins and connects to the phones that joined; onStatus(1, true) then. */
	public void openLobby() {
		players = 1;
		((CacheServer) finder).openLobby();
	}

	/**
	 * Host: starts the battle on map on every phone (-1 takes them back to the lobby). The phones
	 * that left are dropped and the others numbered again; each phone's queues are cleared and it
	 * gets the state; it reports onStatus(3, true) for a battle, onStatus(1, true) for the lobby.
	 */
	public void startBattle(int map) {
		battle = map;
		for (int i = channels.size() - 1; i >= 0; i--) {
			if (!channel(i).connected) {
				channels.removeElementAt(i);
			}
		}
		players = channels.size() + 1;
		for (int i = 0; i < channels.size(); i++) {
			MessageChannel c = channel(i);
			c.peerId = i + 1;
			c.sendHandshake();
			c.resetQueues(players);
			c.requestSync();
		}
	}

	/**
	 * A connection to a peer becomes a channel. The host gives it the next player id and the
	 * state, after the handshake that clears the phone's queues; a phone of another version
	 * (peerVersion) is turned away. The joined phone sends its own handshake, which asks the host for
	 * the state.
	 */
	void add(StreamConnection c) throws IOException {
		MessageChannel m = new StreamChannel(this, c.openInputStream(), c.openOutputStream());
		c.close();
		if (!m.connected) {
			return;
		}
		if (host) {
			m.peerId = channels.size() + 1;
			m.sendHandshake();
			m.requestSync();
		} else {
			m.sendHandshake();
		}
		channels.addElement(m);
		if (host) {
			players = channels.size() + 1;
			// Every phone gets the new number of players.
			for (int i = 0; i < channels.size(); i++) {
				sendSync((byte) channel(i).peerId);
			}
		}
	}

	/**
	 * Once per game tick, in the lobby too: applies what arrived and sends what is queued. When
	 * every peer is gone the listener gets onError(2) once. One thread at a time: the menus and
	 * the battle's tick both pump while the screen changes.
	 */
	public synchronized void pump() {
		for (; left.size() > 0; left.removeElementAt(0)) {
			BoardUnit u = BoardUnit.byId((byte) (((byte[]) left.elementAt(0))[1] + 1));
			if (u != null) {
				u.moveTo((byte) -1, (byte) -1, true);
			}
		}
		boolean alive = false;
		for (int i = 0; i < channels.size(); i++) {
			MessageChannel c = channel(i);
			c.processQueue();
			if (host ? (resyncing & 1 << c.peerId) != 0 : syncDue && !isBusy()) {
				// The state a phone's handshake asked for, or the sync the busy game held back.
				setPeerState(c.peerId, syncDue = false);
				c.requestSync();
			}
			c.pump();
			alive |= c.connected;
		}
		if (!alive && channels.size() > 0 && listener != null) {
			listener.onError(2);
			listener = null;
		}
	}

	private MessageChannel channel(int i) {
		return (MessageChannel) channels.elementAt(i);
	}

	private void send(byte[] message, int except) {
		for (int i = 0; i < channels.size(); i++) {
			MessageChannel c = channel(i);
			if (c.peerId != except) {
				c.enqueue(message);
			}
		}
	}

	public void write(String code) {
		GameBootstrap.appendLog(code);
	}

	public void appendLog(String text) {
		GameBootstrap.appendLog(text);
	}

	/** This phone is the host. */
	public boolean isHost() {
		return host;
	}

	/**
	 * The slot of the unit a message is about, so a phone's messages keep their order behind one
	 * that must wait; 0 for the others.
	 */
	public int channelOf(byte[] message) {
		int type = message[0];
		if (type == 101) {
			return message[1] + 1;
		}
		return type == 15 || type > 20 && type < 27 && type != 23 ? message[1] : 0;
	}

	/**
	 * Applies a game message; false keeps it for the next pass (its unit is still stepping, or
	 * the game is busy). The host passes what the phones' units do on to the other phones. A
	 * phone that left ([101, id]) takes its unit off the board at the next pump; the state brings
	 * the host's settings of the battle.
	 */
	public boolean handleBytes(byte[] m, boolean flag) {
		try {
			if (m[0] == 101) {
				left.addElement(m);
				return true;
			}
			if (isBusy()) {
				return false;
			}
			if (m[0] == 20) {
				me = m[1];
				channel(0).peerId = me;
				boolean changed = battle != m[3] || players != m[2];
				players = m[2];
				battle = m[3];
				setRules(m, 4);
				channel(0).resetQueues(players);
				if (changed) {
					listener.onStatus(battle < 0 ? 1 : 3, true);
				}
			}
			if (m[0] == 23) {
				Game.tiles[m[1]][m[2]].occupant.setHealth(GameBootstrap.packBytes(m[3], m[4], m[5], m[6]));
			}
			BoardUnit u = BoardUnit.byId(m[1]);
			if (m[0] == 14) {
				byte[] place = {15, m[1], u.tileX, u.tileY};
				if (host) {
					sendTo(m[2], place);
				} else {
					sendRaw(place);
				}
			}
			if (m[0] == 15) {
				u.setPosition(m[2], m[3]);
				if (host) {
					send(m, u.playerId);
				}
			}
			if (m[0] > 20 && m[0] != 23 && u != null) {
				if (m[0] == 21) {
					if (u.moveState != 0) {
						return false;
					}
					if (u.tileX != m[2] || u.tileY != m[3]) {
						u.setPosition(m[2], m[3]);
					}
					u.requestStep(m[4], true);
					u.requestStop();
				} else if (m[0] == 22) {
					u.placeItem(m[2], false, m[3], m[4], null);
				} else if (m[0] == 24) {
					byte[] data = new byte[m.length - 4];
					System.arraycopy(m, 4, data, 0, data.length);
					int[] values = GameBootstrap.bytesToInts(data);
					System.arraycopy(values, 0, u.stats, 0, 14);
					System.arraycopy(values, 14, u.baseStats, 0, 14);
					u.score += values[28];
					Creature pickup = Creature.findAt(m[2], m[3]);
					if (pickup != null) {
						pickup.finishTurn();
					}
				} else if (m[0] == 25) {
					u.setHp(GameBootstrap.packBytes(m[2], m[3], m[4], m[5]), m[6], -1, false, false);
				} else {
					GameBootstrap.gameLogic.enqueue(m[2], m[3], m[1], m[4], m[5], m[6]);
				}
				if (host) {
					send(m, u.playerId);
				}
			}
		} catch (Exception e) {
		}
		return true;
	}

	/** A battle is loading, or stands still behind a popup or a pause: its messages wait. */
	public boolean isBusy() {
		return GameBootstrap.activeScreen == 3 || GameBootstrap.gameLogic != null
				&& (Game.isPaused() || GameBootstrap.playerData.popup != null);
	}

	/**
	 * What the host's control messages did on a joined phone: 0 a handshake, 1 a sync asked for
	 * (answered by pump when the game was busy), 2 the link closed (which pump reports).
	 */
	public synchronized void setState(int state) {
		syncDue = state == 1 && isBusy();
	}

	/** Host: a phone's handshake asks for the state (pump sends it), its sync answer ends that. */
	public synchronized void setPeerState(int peerId, boolean resyncing) {
		this.resyncing = resyncing ? this.resyncing | 1 << peerId : this.resyncing & ~(1 << peerId);
	}

	public void recordPing(long millis) {
		ping = millis;
	}

	public void sendRaw(byte[] message) {
		send(message, -2);
	}

	/** The unit of this player id is played on another phone. */
	public boolean isRemote(byte playerId) {
		return channels.size() > 0 && playerId != me;
	}

	/** A unit of this phone started a step from cell (x, y). */
	public void sendMove(byte slot, byte x, byte y, byte dir, boolean doubleClick) {
		sendRaw(new byte[] {21, slot, x, y, dir});
	}

	/**
	 * A unit of this phone: its items, levels and the points it has not told yet, with the cell of
	 * the pickup it took (-1 at the start).
	 */
	public void sendUnit(BoardUnit u, byte x, byte y) {
		int[] values = new int[29];
		System.arraycopy(u.stats, 0, values, 0, 14);
		System.arraycopy(u.baseStats, 0, values, 14, 14);
		values[28] = u.points;
		u.points = 0;
		byte[] data = GameBootstrap.intsToBytes(values), m = new byte[4 + data.length];
		System.arraycopy(data, 0, m, 4, data.length);
		m[0] = 24;
		m[1] = u.slot;
		m[2] = x;
		m[3] = y;
		sendRaw(m);
	}

	/** Host: a unit's health after a hit, with the slot of the unit that hit it. */
	public void sendHealth(byte slot, int health, byte attacker) {
		byte[] v = GameBootstrap.intToBytes(health);
		sendRaw(new byte[] {25, slot, v[0], v[1], v[2], v[3], attacker});
	}

	/** A unit of this phone used an item on cell (x, y). */
	public void sendItem(byte slot, byte item, byte x, byte y) {
		sendRaw(new byte[] {22, slot, item, x, y});
	}

	/** Host: a cell's health. */
	public void sendUpdate(byte x, byte y, int value) {
		if (host) {
			byte[] v = GameBootstrap.intToBytes(value);
			sendRaw(new byte[] {23, x, y, v[0], v[1], v[2], v[3]});
		}
	}

	/**
	 * Host: gave up on the held messages of the unit in this slot (MessageChannel passes the slot
	 * twice and 1). Its phone is asked for the unit's cell (14), as a joined phone asks the host;
	 * the answer (15) puts the unit there, here and on the other phones, and lets its messages
	 * apply again.
	 */
	public void sendUpdate(byte slot, byte peer, byte request) {
		sendTo(BoardUnit.byId(slot).playerId, new byte[] {14, slot, 0});
	}

	/** Host: the state to the phone of this player id. */
	public void sendSync(byte peerId) {
		sendTo(peerId, new byte[] {20, peerId, (byte) players, (byte) battle, GameBootstrap.gameState,
				(byte) GameBootstrap.scoreLimit, (byte) (GameBootstrap.friendlyFire ? 1 : 0)});
	}

	/** Host: to the phone of this player id. */
	private void sendTo(int peerId, byte[] message) {
		for (int i = 0; i < channels.size(); i++) {
			MessageChannel c = channel(i);
			if (c.peerId == peerId) {
				c.enqueue(message);
			}
		}
	}

	/**
	 * Leaves the game: Bluetooth is released, the game is local again. The host tells the phones
	 * (110); a joined phone's link just ends, which the host passes on as the phone leaving (101).
	 */
	public void close() {
		listener = null;
		ConnectionBase f = finder;
		finder = null;
		if (f != null) {
			f.shutdown();
		}
		if (host) {
			send(new byte[] {110}, -2);
		}
		for (int i = 0; i < channels.size(); i++) {
			MessageChannel c = channel(i);
			c.pump();
			c.onClose();
		}
		if (own != null) {
			setRules(own, 0);
		}
		if (Game.session == this) {
			Game.session = new DebugLog();
			Game.isOnline = Game.authoritative = false;
		}
	}

	/** The battle's mode, limit and friendly fire, as the skirmish menu sets them, from rules[i..i+2]. */
	private static void setRules(byte[] rules, int i) {
		GameBootstrap.cursorX = GameBootstrap.gameState = rules[i];
		GameBootstrap.scoreLimit = rules[i + 1];
		GameBootstrap.friendlyFire = GameBootstrap.isLoading = rules[i + 2] == 1;
	}

	/** Joining: the host connected back. */
	public void onConnected() {
		listener.onStatus(1, true);
	}

	/** Joining: the host took the join request. */
	public void onFound() {
		listener.onStatus(2, false);
	}
}
