// Stand-in start for BlueCove's emulated Bluetooth server (bluecove-emu 2.1.0, the only release
// served), with one slip of its own mended: when a device connects to a port it holds no
// connection to, the server forgets every connection that device holds (its table is cleared),
// so a host that connects back to a second phone loses the first. Here a device's table lets go
// of the closed connections only. Start it as EmuServer, with the same arguments.
package host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

public class BluetoothEmulator {
    public static void main(String[] args) throws Exception {
        final Field connections = field("Device", "connections");
        final Method closed = Class.forName("com.intel.bluetooth.emu.ConnectionBuffer").getDeclaredMethod("isClosed");
        closed.setAccessible(true);
        field("DeviceManagerServiceImpl", "devices").set(null, new Hashtable<Object, Object>() {
            public synchronized Object put(Object address, Object device) {
                try {
                    connections.set(device, new Hashtable<Object, Object>() {
                        public synchronized void clear() {
                            for (Iterator<Object> i = values().iterator(); i.hasNext();) {
                                try {
                                    if ((Boolean) closed.invoke(i.next())) {
                                        i.remove();
                                    }
                                } catch (Exception e) {
                                    i.remove();
                                }
                            }
                        }
                    });
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return super.put(address, device);
            }
        });
        com.intel.bluetooth.emu.EmuServer.main(args);
    }

    private static Field field(String type, String name) throws Exception {
        Field f = Class.forName("com.intel.bluetooth.emu." + type).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
