/** The joining phone of BluetoothTest, in a JVM of its own: prints each report it gets, one a line, and leaves once its battle starts. */
public class JoinPhone implements GameListener {
    static DebugLog session;

    public static void main(String[] args) throws Exception {
        // btspp must be registered with the Connector before DebugLog.join opens its connection.
        new host.BtsppBridge().registerImplementation(null);
        session = DebugLog.join(new JoinPhone());
        // Never returns; the process ends only in onStatus, on code 3.
        while (true) {
            session.pump();
            Thread.sleep(40);
        }
    }

    public void onDeviceFound(String name) {
        System.out.println("found " + name);
    }

    /**
     * Joins the first device found.
     */
    public void onDiscoveryFinished() {
        ((BluetoothDiscovery) session.finder).connectToDevice(0);
    }

    public void onError(int code) {
        System.out.println("error " + code);
    }

    public void onStatus(int code, boolean done) {
        System.out.println("status " + code + " " + session.battle + " " + session.me + "/" + session.players);
        // Code 3 ends the run: the session is closed before the JVM exits.
        if (code == 3) {
            session.close();
            System.exit(0);
        }
    }
}
