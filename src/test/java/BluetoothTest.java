import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus' tests first (handshake, hostAndJoin), then those on a running level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest implements GameListener {
    static String port;
    final Vector<String> events = new Vector<String>();

    /** BlueCove's emulated Bluetooth, served from this JVM, which is the host phone. */
    @BeforeClass
    public static void bluetooth() throws Exception {
        ServerSocket s = new ServerSocket(0);
        port = "" + s.getLocalPort();
        s.close();
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
        host.BluetoothEmulator.main(new String[] {"--port", port});
        Phone.menu();
    }

    /** A phone (JoinPhone) finds the host by its name and joins; the battle's start reaches it, and its leaving ends the host's game. */
    @Test
    public void hostAndJoin() throws Exception {
        DebugLog host = DebugLog.host(this);
        Process phone = phone("-Dbluecove.inquiry.duration=2", "JoinPhone").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(phone.getInputStream()));
        new Thread() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; events.add(line)) {
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        try {
            await(host, "found " + LocalDevice.getLocalDevice().getFriendlyName());
            await(host, "status 2 -1");
            host.openLobby();
            await(host, "host 1");
            await(host, "status 1 -1");
            assertEquals(2, host.players);
            host.startBattle(7);
            await(host, "status 3 7 1/2");
            await(host, "host error 2");
        } finally {
            phone.destroy();
            host.close();
        }
    }

    /** The host takes a join request that arrives in two pieces, after a phone that left without sending one. */
    @Test
    public void joinRequests() throws Exception {
        DebugLog host = DebugLog.host(this);
        CacheServer server = (CacheServer) host.finder;
        String url = LocalDevice.getLocalDevice().getRecord(CacheServer.notifier(server)).getConnectionURL(0, false);
        try {
            Process phone = phone("BluetoothTest$Requester", url).inheritIO().start();
            assertEquals(0, phone.waitFor());
            CacheEntry entry = (CacheEntry) CacheServer.getQueue(server).elementAt(0);
            assertEquals("btspp://0B1:1101", entry.url);
            assertEquals(4, entry.version);
        } finally {
            host.close();
        }
    }

    /** A phone of joinRequests, in a JVM of its own: leaves once it has the host's handshake, then sends a request in two writes. */
    public static class Requester {
        public static void main(String[] args) throws Exception {
            new host.BtsppBridge().registerImplementation(null);
            StreamConnection c = (StreamConnection) Connector.open(args[0]);
            InputStream in = c.openInputStream();
            in.read(new byte[4]);
            in.close();
            c.close();
            c = (StreamConnection) Connector.open(args[0]);
            in = c.openInputStream();
            OutputStream out = c.openOutputStream();
            out.write(new byte[] {0, 0, 0, 4, 16});
            out.write("btspp://".getBytes());
            out.flush();
            Thread.sleep(200);
            out.write("0B1:1101".getBytes());
            out.write(4);
            out.flush();
            while (in.read() >= 0) {
            }
            System.exit(0);
        }
    }

    /** A host that goes back to the Bluetooth menu and opens Join sees its Search entry drawn; Back then ends its game. */
    @Test
    public void hostOpensJoinList() throws Exception {
        Phone.home();
        Phone.keys(54, 54, 53, 53);
        Thread.sleep(300); // the notice that the host waits, shown again once its server takes joins
        Phone.keys(-7, 54, 53);
        assertEquals(23, Phone.selected().type);
        try {
            MenuItem search = Phone.selected();
            search.draw(Image.createImage(240, 320).getGraphics(), 0, 160 - search.getY());
        } finally {
            Phone.keys(-7, 54, 53);
        }
    }

    /** Another phone: a JVM of its own on this test's class path and Bluetooth, running the class and arguments given (options first). */
    private static ProcessBuilder phone(String... args) {
        ArrayList<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
                "-Dbluecove.emu.rmiRegistryPort=" + port));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command);
    }

    /** The game loop: pumps the session until the event is seen. */
    private void await(DebugLog session, String event) throws InterruptedException {
        for (int i = 0; i < 1000 && !events.toString().contains(event); i++) {
            session.pump();
            Thread.sleep(40);
        }
        assertTrue(event + " in " + events, events.toString().contains(event));
    }

    /**
     * The link's rules, over pipes: a ping is answered and timed, a handshake (104 from the host,
     * 106 from a phone) clears the other side's queues, and an error 111 goes to handleError and
     * ends the link, which the host then sees as the peer leaving.
     */
    @Test
    public void linkRules() throws Exception {
        DebugLog host = new DebugLog() {
            public void setPeerState(int peerId, boolean resyncing) {
                events.add("host peer " + peerId + " " + resyncing);
            }

            public boolean handleBytes(byte[] m, boolean flag) {
                events.add("host got " + m[0] + " " + m[1]);
                return true;
            }
        };
        host.host = true;
        DebugLog phone = new DebugLog() {
            public void setState(int state) {
                events.add("phone state " + state);
            }

            public void recordPing(long millis) {
                events.add("phone ping");
            }
        };
        PipedInputStream toHost = new PipedInputStream(), toPhone = new PipedInputStream();
        PipedOutputStream fromHost = new PipedOutputStream(toPhone), fromPhone = new PipedOutputStream(toHost);
        StreamChannel h = new StreamChannel(host, toHost, fromHost);
        StreamChannel p = new StreamChannel(phone, toPhone, fromPhone);
        h.peerId = 1;
        p.pump();
        await(h, "phone ping");

        p.enqueue(new byte[] {50});
        p.inbox.addElement(new byte[] {50});
        h.sendHandshake();
        await(h, "phone state 0");
        assertTrue(p.inbox.isEmpty() && p.outbox.isEmpty());

        h.inbox.addElement(new byte[] {50});
        p.sendHandshake();
        await(h, "host peer 1 true");
        assertTrue(h.inbox.isEmpty());

        h.enqueue(new byte[] {111, 9});
        await(h, "phone state 2");
        assertFalse(p.connected);
        await(h, "host got 101 1");
    }

    /**
     * The join's handshake, over pipes as the host's connect-back makes them: the joined phone's
     * handshake (106) asks the host for the state, which names its player id; a phone of another
     * version is turned away with error 111, and its menus show why once the link has ended.
     */
    @Test
    public void handshake() throws Exception {
        DebugLog host = new DebugLog() {
            public void setPeerState(int peerId, boolean resyncing) {
                events.add("host peer " + peerId + " " + resyncing);
                super.setPeerState(peerId, resyncing);
            }
        };
        host.host = true;
        host.peerVersion = 4;
        DebugLog phone = link(host, new DebugLog());
        await(host, phone, "host peer 1 true");
        await(host, phone, "");
        assertEquals(1, phone.me);

        DebugLog other = new DebugLog();
        Field listener = DebugLog.class.getDeclaredField("listener");
        listener.setAccessible(true);
        listener.set(other, GameBootstrap.playerData);
        host.peerVersion = 5;
        link(host, other);
        for (int i = 0; i < 250 && GameBootstrap.playerData.popup == null; i++) {
            other.pump();
            Thread.sleep(20);
        }
        Field lines = TextPanel.class.getDeclaredField("lines");
        lines.setAccessible(true);
        assertEquals(Text.textAt(43), ((String[]) ((Vector<?>) lines.get(GameBootstrap.playerData.popup)).elementAt(0))[0]);
        assertEquals(2, host.players);
        Phone.home();
    }

    /**
     * What a phone's units take and use, as the other phones see it: a unit of another phone takes
     * no pickup here; this phone's unit that takes one sends its loadout with the pickup's cell,
     * which on the other phone takes the pickup away and gives the same stock, so that the unit's
     * items are placed there, and adds a score pickup's points to the score kept there.
     */
    @Test
    public void itemsAndPickups() throws Exception {
        level();
        DebugLog host = host();
        final Vector<byte[]> sent = new Vector<byte[]>();
        DebugLog phone = link(host, new DebugLog() {
            public boolean handleBytes(byte[] m, boolean flag) {
                if (m[0] == 24) {
                    sent.add(m);
                }
                return true;
            }
        });
        await(host, phone, "");
        BoardUnit player = Game.player, other = new BoardUnit((byte) 0, (byte) 1);
        other.playerId = 1;
        byte[] a = cell(0), b = cell(1);
        Creature left = new Creature((byte) 5, a[0], a[1], false), taken = new Creature((byte) 5, b[0], b[1], false);
        Game.isOnline = Game.authoritative = true;
        try {
            stepOnto(other, a);
            stepOnto(player, b);
            assertFalse(left.removed);
            assertTrue(taken.removed);
            await(host, phone, "");
            byte[] m = sent.lastElement();
            assertTrue(m[1] == player.slot && m[2] == b[0] && m[3] == b[1]);
            m[1] = other.slot;
            m[2] = a[0];
            m[3] = a[1];
            host.handleBytes(m, false);
            assertTrue(left.removed);
            assertEquals(player.stats[9], other.stats[9]);
            host.handleBytes(new byte[] {22, other.slot, 0, a[0], a[1]}, false);
            assertEquals(player.stats[0] - 1, other.stats[0]);

            byte[] c = cell(2);
            new Creature((byte) 17, c[0], c[1], false);
            int score = player.score;
            stepOnto(player, c);
            await(host, phone, "");
            m = sent.lastElement();
            m[1] = other.slot;
            other.score = 1; // a kill the host credited
            host.handleBytes(m, false);
            assertEquals("the kill is kept with the pickup's points", 1 + player.score - score, other.score);
        } finally {
            Game.isOnline = Game.authoritative = false;
        }
    }

    /** Puts the unit on a floor cell next to c and starts its step onto c. */
    private static void stepOnto(BoardUnit unit, byte[] c) {
        for (byte dir = 0;; dir++) {
            byte back = (byte) ((dir + 2) % 4), x = BotController.stepX(back, c[0]), y = BotController.stepY(back, c[1]);
            if (BotController.isWalkable(x, y) && Game.tiles[x][y].occupant == null) {
                unit.moveTo(x, y, true);
                unit.requestStep(dir, true);
                unit.requestStop();
                return;
            }
        }
    }

    /** A free floor cell of the level with nothing on it, the nth one. */
    private static byte[] cell(int n) {
        for (byte x = 0; x < Game.mapWidth; x++) {
            for (byte y = 0; y < Game.mapHeight; y++) {
                if (Game.tileMap[x][y] != 0 && Game.tiles[x][y].occupant == null && Creature.findAt(x, y) == null
                        && BoardUnit.occupancy[x][y] == 0 && n-- == 0) {
                    return new byte[] {x, y};
                }
            }
        }
        return null;
    }

    /**
     * The host's state brings its battle's settings (mode, limit, friendly fire), and its health
     * messages its hits: the unit it kills scores for the attacker, and at the limit the battle
     * ends here too.
     */
    @Test
    public void settingsAndEnd() throws Exception {
        if (GameBootstrap.gameLogic != null) {
            Phone.keys(-7, -7);
            Phone.await(1);
            Thread.sleep(300);
        }
        Phone.home();
        Phone.keys(54, 53, 56, 56, 54, 56, 56, 56, 56, 56);
        assertEquals(2, Phone.selected().type);
        Phone.keys(53);
        Phone.await(0);
        DebugLog host = host();
        DebugLog phone = link(host, new DebugLog());
        await(host, phone, "");
        GameBootstrap.scoreLimit = 5;
        GameBootstrap.friendlyFire = false;
        phone.handleBytes(new byte[] {20, 1, (byte) phone.players, -1, 0, 1, 1}, false);
        assertTrue(GameBootstrap.scoreLimit == 1 && GameBootstrap.friendlyFire);
        BoardUnit player = Game.player, bot = (BoardUnit) Game.units.elementAt(1);
        phone.handleBytes(new byte[] {25, bot.slot, 0, 0, 0, 0, player.slot}, false);
        assertTrue(bot.dead);
        assertEquals(1, player.score);
        Game game = GameBootstrap.gameLogic;
        Phone.frames(5);
        assertEquals(1, game.result);
        for (int i = 0; i < 250 && GameBootstrap.playerData.popup == null; i++) {
            Thread.sleep(20); // the result, shown once the battle is let go
        }
    }

    /**
     * Every phone hears how many joined; a phone that leaves (its link ends) is passed on by the
     * host to the other phones as [101, id], and its unit leaves the board; the host's next battle
     * counts the others only.
     */
    @Test
    public void leaving() throws Exception {
        level();
        BoardUnit unit = secondUnit();
        unit.moveTo(Game.player.tileX, Game.player.tileY, true);
        DebugLog host = host();
        DebugLog leaver = link(host, new DebugLog());
        await(host, leaver, "");
        DebugLog other = link(host, new DebugLog() {
            public boolean handleBytes(byte[] m, boolean flag) {
                events.add("got " + m[0] + " " + m[1]);
                return super.handleBytes(m, flag);
            }
        });
        await(host, leaver, "");
        assertEquals("the phone that joined first hears of the next", 3, leaver.players);
        leaver.close();
        await(host, other, "got 101 1");
        other.pump();
        assertEquals(-1, unit.tileX);
        host.startBattle(-1);
        await(host, other, "");
        assertTrue("the next battle has no place for the leaver", host.players == 2 && other.players == 2 && other.me == 1);
    }

    /** An item of a unit whose step waits (the unit is still stepping) waits behind it. */
    @Test
    public void ordering() throws Exception {
        level();
        BoardUnit unit = Game.player;
        byte x = unit.tileX, y = unit.tileY, dir = openDirection(unit);
        DebugLog host = host();
        DebugLog phone = link(host, new DebugLog() {
            public boolean handleBytes(byte[] m, boolean flag) {
                boolean done = super.handleBytes(m, flag);
                if (!done) {
                    events.add("held " + m[0]);
                }
                return done;
            }
        });
        await(host, phone, "");
        unit.requestStep(dir, true);
        unit.requestStop();
        int arrows = unit.stats[0];
        host.sendRaw(new byte[] {21, unit.slot, x, y, dir});
        host.sendRaw(new byte[] {22, unit.slot, 0, x, y});
        await(host, phone, "held 21");
        assertEquals(arrows, unit.stats[0]);
        Phone.frames(25);
        await(host, phone, "");
        assertEquals(arrows - 1, unit.stats[0]);
    }

    /**
     * The host gave up on the held messages of a phone's unit: it asks that phone for the unit's
     * cell, whose answer puts the unit there and lets its later messages apply again.
     */
    @Test
    public void givenUp() throws Exception {
        level();
        BoardUnit unit = secondUnit();
        unit.playerId = 1;
        unit.stats[0] = 5;
        unit.moveTo(Game.player.tileX, Game.player.tileY, true);
        byte x = unit.tileX, y = unit.tileY, dir = openDirection(unit);
        DebugLog host = host();
        DebugLog phone = link(host, new DebugLog());
        host.startBattle(-1);
        await(host, phone, "");
        unit.applySlow((byte) 10, false);
        unit.requestStep(dir, true);
        unit.requestStop();
        phone.sendRaw(new byte[] {21, unit.slot, x, y, dir});
        phone.pump();
        Thread.sleep(50);
        for (int i = 0; i < 60; i++) {
            host.pump(); // the step waits longer than the host holds it
        }
        await(host, phone, "");
        assertTrue("back on the cell its phone names", unit.moveState == 0 && unit.tileX == x && unit.tileY == y);
        phone.sendRaw(new byte[] {22, unit.slot, 0, x, y});
        await(host, phone, "");
        assertEquals(4, unit.stats[0]);
    }

    /** A joined phone plays its own skirmish again once its game ends: the host's rules go with it. */
    @Test
    public void ownRules() throws Exception {
        GameBootstrap.gameState = 0;
        GameBootstrap.scoreLimit = 3;
        GameBootstrap.friendlyFire = true;
        DebugLog host = host();
        DebugLog phone = link(host, DebugLog.join(this));
        try {
            phone.handleBytes(new byte[] {20, 1, 2, -1, 2, 7, 0}, false);
            assertTrue(GameBootstrap.gameState == 2 && GameBootstrap.scoreLimit == 7 && !GameBootstrap.friendlyFire);
            phone.close();
            assertTrue(GameBootstrap.gameState == 0 && GameBootstrap.scoreLimit == 3 && GameBootstrap.friendlyFire);
        } finally {
            Game.isOnline = false;
        }
    }

    /** A sync the host asks for while the phone's game is busy is answered once it is not, and the state follows. */
    @Test
    public void resync() throws Exception {
        DebugLog host = host();
        DebugLog phone = link(host, new DebugLog());
        await(host, phone, "");
        int screen = GameBootstrap.activeScreen;
        GameBootstrap.activeScreen = 3;
        host.startBattle(5);
        await(host, phone, "");
        assertEquals(-1, phone.battle);
        GameBootstrap.activeScreen = screen;
        await(host, phone, "");
        assertEquals(5, phone.battle);
    }

    /** A step message moves its unit one cell on from the cell it names, and waits while the unit is stepping. */
    @Test
    public void stepMessage() throws Exception {
        level();
        BoardUnit unit = Game.player;
        byte x = unit.tileX, y = unit.tileY, dir = openDirection(unit);
        byte[] step = {21, unit.slot, x, y, dir};
        DebugLog session = new DebugLog();
        assertTrue(session.handleBytes(step, false));
        assertFalse(session.handleBytes(step, false));
        Phone.frames(20);
        assertEquals(BotController.stepX(dir, x), unit.tileX);
        assertEquals(BotController.stepY(dir, y), unit.tileY);
        assertEquals(0, unit.moveState);
        assertTrue(session.handleBytes(step, false));
        assertTrue("put back on its cell", unit.tileX == x && unit.tileY == y);
    }

    /** The unit in slot 2, the one of player id 1, made when the level has none. */
    private static BoardUnit secondUnit() {
        BoardUnit unit = BoardUnit.byId((byte) 2);
        return unit != null ? unit : new BoardUnit((byte) 0, (byte) 1);
    }

    /** A direction the unit can step in from its cell. */
    private static byte openDirection(BoardUnit unit) {
        byte dir = 0;
        while (!unit.canEnter(unit.tileX, unit.tileY, dir)) {
            dir++;
        }
        return dir;
    }

    /** The campaign's first level, started from the menus unless one runs. */
    private static void level() throws InterruptedException {
        if (GameBootstrap.gameLogic == null) {
            Phone.home();
            Phone.keys(53, 54, 53);
            Phone.await(0);
        }
    }

    /** A host's session, of the phones' version (4). */
    private static DebugLog host() {
        DebugLog host = new DebugLog();
        host.host = true;
        host.peerVersion = 4;
        return host;
    }

    /**
     * Joins the phone to the host over pipes, the phone's side first as its accept returns first;
     * the host is the game's session.
     */
    private DebugLog link(DebugLog host, DebugLog phone) throws Exception {
        Game.session = host;
        PipedInputStream toHost = new PipedInputStream(), toPhone = new PipedInputStream();
        OutputStream fromPhone = new PipedOutputStream(toHost), fromHost = new PipedOutputStream(toPhone);
        phone.add(connection(toPhone, fromPhone));
        host.add(connection(toHost, fromHost));
        return phone;
    }

    private static StreamConnection connection(final InputStream in, final OutputStream out) {
        return new StreamConnection() {
            public InputStream openInputStream() {
                return in;
            }

            public DataInputStream openDataInputStream() {
                return new DataInputStream(in);
            }

            public OutputStream openOutputStream() {
                return out;
            }

            public DataOutputStream openDataOutputStream() {
                return new DataOutputStream(out);
            }

            public void close() {
            }
        };
    }

    /** Pumps both sessions until the event is seen (or, for "", a second). */
    private void await(DebugLog host, DebugLog phone, String event) throws InterruptedException {
        for (int i = 0; i < 250 && (event.isEmpty() ? i < 50 : !events.toString().contains(event)); i++) {
            host.pump();
            phone.pump();
            Thread.sleep(20);
        }
        assertTrue(event + " in " + events, events.toString().contains(event));
    }

    private void await(MessageChannel c, String event) throws InterruptedException {
        for (int i = 0; i < 250 && !events.toString().contains(event); i++) {
            c.pump();
            Thread.sleep(20);
        }
        assertTrue(event + " in " + events, events.toString().contains(event));
    }

    public void onDeviceFound(String name) {
    }

    public void onDiscoveryFinished() {
    }

    public void onError(int code) {
        events.add("host error " + code);
    }

    public void onStatus(int code, boolean done) {
        events.add("host " + code);
    }
}
