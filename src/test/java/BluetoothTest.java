import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.util.Vector;
import javax.bluetooth.LocalDevice;
import org.junit.BeforeClass;
import org.junit.Test;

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
        com.intel.bluetooth.emu.EmuServer.main(new String[] {"--port", port});
        Phone.menu();
    }

    /** A phone (JoinPhone) finds the host by its name and joins; the battle's start reaches it, and its leaving ends the host's game. */
    @Test
    public void hostAndJoin() throws Exception {
        DebugLog host = DebugLog.host(this);
        Process phone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
                "-Dbluecove.emu.rmiRegistryPort=" + port, "-Dbluecove.inquiry.duration=2", "JoinPhone").redirectErrorStream(true).start();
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

    /** A step message moves its unit one cell on from the cell it names, and waits while the unit is stepping. */
    @Test
    public void stepMessage() throws Exception {
        Phone.keys(53, 54, 53);
        Phone.await(0);
        BoardUnit unit = Game.player;
        byte x = unit.tileX, y = unit.tileY, dir = 0;
        while (!unit.canEnter(x, y, dir)) {
            dir++;
        }
        byte[] step = {21, unit.slot, x, y, dir};
        DebugLog session = new DebugLog();
        assertTrue(session.handleBytes(step, false));
        assertFalse(session.handleBytes(step, false));
        Phone.frames(20);
        assertEquals(BotController.rotateDirDown(dir, x), unit.tileX);
        assertEquals(BotController.rotateDirUp(dir, y), unit.tileY);
        assertEquals(0, unit.moveState);
        assertTrue(session.handleBytes(step, false));
        assertTrue("put back on its cell", unit.tileX == x && unit.tileY == y);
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
