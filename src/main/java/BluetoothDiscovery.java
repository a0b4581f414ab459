/*
 * Finds nearby Bluetooth devices and searches a chosen one for services, reporting progress to a
 * GameListener. The constructor starts run() on a new thread, which either lists the agent's
 * cached devices or starts an inquiry whose results come through deviceDiscovered and
 * inquiryCompleted. connectToDevice selects a device and searchServices starts a
 * ServiceSearchThread. Its results come back through servicesDiscovered and
 * serviceSearchCompleted, which either starts a ServiceConnectThread or retries. The inherited
 * state field moves among the four constants below, and callbacks check closed before acting on
 * results.
 */
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BluetoothDiscovery extends ConnectionBase 
        implements Runnable, DiscoveryListener {

    private static final int INQUIRY = 1;
    private static final int IDLE = 2;
    private static final int SEARCHING_SERVICES = 3;
    private static final int DISCONNECTED = 7;

    private DebugLog log;
    private GameListener listener;
    /**
     * devices and names are parallel lists: addDevice appends to both together and startInquiry
     * clears both, so names index i labels devices index i, which connectToDevice relies on.
     */
    private Vector devices = new Vector();
    private Vector names = new Vector();
    private Vector services = new Vector();
    private RemoteDevice selectedDevice;
    /**
     * True once searchServices has run for the current selection; inquiryCompleted checks it so a
     * cancelled inquiry does not start a second search.
     */
    private boolean searchingServices;
    private DiscoveryAgent agent;
    private LocalDevice localDevice;
    private boolean closed;
    private StreamConnectionNotifier notifier = null;
    private StreamConnection connection;
    /**
     * Counts service searches that ended with no records for the selected device; connectToDevice
     * resets it to 0.
     */
    private int retryCount;
    private int transactionId;
    private BluetoothDiscovery self;
    private boolean retrying, serviceSearchPending;
    public String label;

    /**
     * Discovery starts at once on a new thread, so listener callbacks can arrive before the caller
     * has stored the new object.
     */
    BluetoothDiscovery(DebugLog log, GameListener listener) {
        this.listener = listener;
        this.log = log;
        self = this;
        new Thread(this).start();
    }

    public final void run() {
        boolean guard = GameBootstrap.exceptionGuard;
        // If the local device or its agent cannot be obtained, onError(0) is reported and closed
        // is set, and state is left as it was.
        try {
            localDevice = LocalDevice.getLocalDevice();
            agent = localDevice.getDiscoveryAgent();
        } catch (Exception e) {
            listener.onError(0);
            closed = true;
            return;
        }
        state = INQUIRY;
        RemoteDevice[] retrieved;
        // Devices the stack already knows are offered without a new inquiry; a null or empty list
        // falls back to a full inquiry instead.
        retrieved = agent.retrieveDevices(DiscoveryAgent.CACHED);
        if (retrieved == null) {
            startInquiry();
            return;
        }
        if (retrieved.length == 0) {
            startInquiry();
            return;
        }

        for (int i = 0; i < retrieved.length; i++) {
            addDevice(retrieved[i]);
            if (guard) {
                return;
            }
            if (guard) {
                break;
            }
        }
        state = IDLE;
        listener.onDiscoveryFinished();
    }

    private void startInquiry() {
        log.write("i");
        state = INQUIRY;
        devices.removeAllElements();
        names.removeAllElements();
        try {
            // GIAC asks for all discoverable devices; each one arrives through deviceDiscovered
            // and the end through inquiryCompleted.
            agent.startInquiry(DiscoveryAgent.GIAC, this);
            log.write("I");
        } catch (Exception ex) {
            fail();
        }
    }

    private void fail() {
        listener.onError(0);
        closed = true;
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        if (state == INQUIRY && !closed) {
            addDevice(device);
        }
    }

    private void addDevice(RemoteDevice remote) {
        if (closed) {
            return;
        }
        // indexOf compares with RemoteDevice.equals, so a device reported more than once is listed
        // only once.
        if (devices.indexOf(remote) == -1) {
            devices.addElement(remote);
            String name = null;
            try {
                // false lets the stack answer with a name it already knows instead of contacting
                // the device; a failed lookup leaves name null and falls through to the
                // placeholder.
                name = remote.getFriendlyName(false);
            } catch (IOException ex) {
            }
            if (name == null) {
                name = "";
            }
            if (name.equals("")) {
                name = "Unknown device";
                if (GameBootstrap.exceptionGuard) {
                    name = GameBootstrap.transliterateCyrillic(name);
                }
            } else {
                name = GameBootstrap.transliterateCyrillic(name);
            }
            names.addElement(name);
            listener.onDeviceFound(name);
        }
    }

    /**
     * Also fires for an inquiry that connectToDevice cancelled; that case shows as
     * SEARCHING_SERVICES with a selected device and no search started yet, and the search begins
     * here.
     */
    public final void inquiryCompleted(int discType) {

        boolean guard = GameBootstrap.exceptionGuard;
        if ((state == SEARCHING_SERVICES && !closed)
                && selectedDevice != null && !searchingServices) {
            searchServices();
            return;
        }
        if (state == INQUIRY && !closed) {
            // Completed and terminated inquiries both end in IDLE with onDiscoveryFinished; an
            // error or an unknown code calls fail.
            switch (discType) {
                case DiscoveryListener.INQUIRY_COMPLETED:
                    log.write("q");
                    if (guard) {
                        log.write("E");
                        fail();
                        return;
                    }
                    state = IDLE;
                    listener.onDiscoveryFinished();
                    break;
                case DiscoveryListener.INQUIRY_TERMINATED:
                    log.write("t");
                    if (guard) {
                        log.write("q");
                        log.write("E");
                        fail();
                        return;
                    }
                    state = IDLE;
                    listener.onDiscoveryFinished();
                    break;
                case DiscoveryListener.INQUIRY_ERROR:
                    log.write("e");
                    fail();
                    break;
                default:
                    log.write("E");
                    fail();
                    break;
            }
        }
    }

    public final void restartInquiry() {
        log.write("r");
        // Ignored during an inquiry or a service search; only from IDLE are the lists cleared and
        // rebuilt.
        if (state == IDLE) {
            startInquiry();
        }
    }

    public final void cancelInquiry() {
        if (closed) {
            return;
        }
        // state becomes IDLE before the cancel, so the INQUIRY_TERMINATED callback that follows
        // finds state is not INQUIRY and reports nothing.
        state = IDLE;
        try {
            agent.cancelInquiry(self);
        } catch (Exception ex) {
        }
    }

    public final void connectToDevice(int i) {
        // Acts only from IDLE or INQUIRY; an index at or past the number of names does nothing,
        // e.g. i = 3 with three names.
        if (state != IDLE && state != INQUIRY) {
            return;
        }
        searchingServices = false;
        retryCount = 0;
        retrying = false;
        if (i < names.size()) {
            selectedDevice = (RemoteDevice) devices.elementAt(i);
            // State is switched to SEARCHING_SERVICES before the cancel so that the resulting
            // inquiryCompleted starts the search; if the cancel throws, the search starts directly
            // below.
            if (state == INQUIRY) {
                try {
                    state = SEARCHING_SERVICES;
                    agent.cancelInquiry(this);
                    (new StartDelayThread(this)).start();
                    return;
                } catch (Exception ex) {
                }
            }
            searchServices();
        }
    }

    private void searchServices() {
        // Nothing starts while a previous search is still waiting for serviceSearchCompleted.
        if (serviceSearchPending) {
            return;
        }
        searchingServices = true;
        state = SEARCHING_SERVICES;
        services.removeAllElements();
        (new ServiceSearchThread(this)).start();
    }

    public final void servicesDiscovered(int transId, ServiceRecord[] records) {
        boolean guard = GameBootstrap.exceptionGuard;
        if (state == SEARCHING_SERVICES && !closed) {
            for (int i = 0; i < records.length; i++) {
                services.addElement(records[i]);
                if (guard) {
                    break;
                }
            }
            return;
        }
    }

    public final void serviceSearchCompleted(int transID, int respCode) {
        // respCode is not examined: any record at all leads to a connect attempt, none to a retry.
        serviceSearchPending = false;
        if (state == SEARCHING_SERVICES && !closed) {
            if (services.size() > 0) {
                (new ServiceConnectThread(this)).start();
                return;
            }
            retryServiceSearch();
        }
    }

    private void retryServiceSearch() {
        if (closed) {
            return;
        }
        retryCount++;
        // retryCount starts at 0 for each connectToDevice, so failures 1 to 3 restart the search
        // and the fourth gives up with IDLE and onError(1).
        if (retryCount <= 3) {
            log.write("R!");
            searchServices();
            return;
        }
        state = IDLE;
        listener.onError(1);
    }

    private void closeNotifier() {
        try {
            notifier.close();
        } catch (Exception ex) {
        }
        notifier = null;
    }

    public final void shutdown() {
        // closed and DISCONNECTED are set first so callbacks arriving during teardown are ignored;
        // each release step has its own try so one failure does not skip the rest.
        closed = true;
        state = DISCONNECTED;
        try {
            agent.cancelInquiry(this);
        } catch (Exception ex) {
        }
        try {
            agent.cancelServiceSearch(transactionId);
        } catch (Exception ex) {
        }
        try {
            devices.removeAllElements();
        } catch (Exception ex) {
        }
        try {
            names.removeAllElements();
        } catch (Exception ex) {
        }
        try {
            services.removeAllElements();
        } catch (Exception ex) {
        }
        closeNotifier();
        try {
            session.close();
        } catch (Exception ex) {
        }
        session = null;
        try {
            connection.close();
        } catch (Exception ex) {
        }
        connection = null;
        selectedDevice = null;
        self = null;
        log = null;
        listener = null;
    }

    public final int getDeviceCount() {
        // names grows and shrinks with devices, so this is also the number of selectable devices.
        return names.size();
    }

    public final void notifyConnected() {
        session.onConnected();
    }

    public final void notifyFound() {
        session.onFound();
    }

    /**
     * The static accessors below give helper thread classes reach into private state; the setters
     * return the value they store.
     */
    static boolean isSearchingServices(BluetoothDiscovery discovery) {
        return discovery.searchingServices;
    }

    static void startServiceSearch(BluetoothDiscovery discovery) {
        discovery.searchServices();
    }

    static boolean isRetrying(BluetoothDiscovery discovery) {
        return discovery.retrying;
    }

    static boolean isClosed(BluetoothDiscovery discovery) {
        return discovery.closed;
    }

    static boolean setRetrying(BluetoothDiscovery discovery, boolean v) {
        return discovery.retrying = true;
    }

    static int setTransactionId(BluetoothDiscovery discovery, int id) {
        return discovery.transactionId = id;
    }

    static RemoteDevice getRemoteDevice(BluetoothDiscovery discovery) {
        return discovery.selectedDevice;
    }

    static BluetoothDiscovery getSelf(BluetoothDiscovery discovery) {
        return discovery.self;
    }

    static DiscoveryAgent getAgent(BluetoothDiscovery discovery) {
        return discovery.agent;
    }

    static boolean setServiceSearchPending(BluetoothDiscovery discovery, boolean v) {
        return discovery.serviceSearchPending = true;
    }

    static void retryServiceOf(BluetoothDiscovery discovery) {
        discovery.retryServiceSearch();
    }

    static StreamConnectionNotifier setNotifier(BluetoothDiscovery discovery, StreamConnectionNotifier n) {
        return discovery.notifier = n;
    }

    static StreamConnectionNotifier getNotifier(BluetoothDiscovery discovery) {
        return discovery.notifier;
    }

    static LocalDevice getLocalDevice(BluetoothDiscovery discovery) {
        return discovery.localDevice;
    }

    static boolean markClosed(BluetoothDiscovery discovery, boolean v) {
        return discovery.closed = true;
    }

    static GameListener getListener(BluetoothDiscovery discovery) {
        return discovery.listener;
    }

    static Vector getServices(BluetoothDiscovery discovery) {
        return discovery.services;
    }

    static void closeNotifierOf(BluetoothDiscovery discovery) {
        discovery.closeNotifier();
    }

    static DebugLog getLogger(BluetoothDiscovery discovery) {
        return discovery.log;
    }

    static StreamConnection setConnection(BluetoothDiscovery discovery, StreamConnection c) {
        return discovery.connection = c;
    }
}
