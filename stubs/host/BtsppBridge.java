// Stand-in for MicroEmulator's JSR-82 module (not served): registers BlueCove's btspp with
// MicroEmulator's Connector, whose own schemes (http, socket...) BlueCove's Connector lacks.
// Load it with MicroEmulator's option `--impl host.BtsppBridge`.
package host;

import com.intel.bluetooth.MicroeditionConnector;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import javax.microedition.io.Connection;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

public class BtsppBridge implements ImplementationInitialization, ConnectorDelegate {
    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("btspp", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name) throws IOException {
        return MicroeditionConnector.open(name);
    }

    public Connection open(String name, int mode) throws IOException {
        return MicroeditionConnector.open(name, mode);
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return MicroeditionConnector.open(name, mode, timeouts);
    }

    public DataInputStream openDataInputStream(String name) throws IOException {
        return MicroeditionConnector.openDataInputStream(name);
    }

    public DataOutputStream openDataOutputStream(String name) throws IOException {
        return MicroeditionConnector.openDataOutputStream(name);
    }

    public InputStream openInputStream(String name) throws IOException {
        return MicroeditionConnector.openInputStream(name);
    }

    public OutputStream openOutputStream(String name) throws IOException {
        return MicroeditionConnector.openOutputStream(name);
    }
}
