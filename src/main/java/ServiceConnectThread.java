import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Joins the host whose service the search found, on its own thread: it opens this phone's own
 * service, sends its url to the host ([int 4][u8 length][url][u8 version 4]) and waits for the
 * host to connect back to it. A failure searches again.
 */
final class ServiceConnectThread extends Thread {
	private final BluetoothDiscovery discovery;

	ServiceConnectThread(BluetoothDiscovery discovery) {
		this.discovery = discovery;
	}

	public void run() {
		BluetoothDiscovery d = discovery;
		try {
			// Its own service has another UUID than the game's, so no phone takes it for a host.
			StreamConnectionNotifier n = BluetoothDiscovery.setNotifier(d,
					(StreamConnectionNotifier) Connector.open("btspp://localhost:1101"));
			byte[] url = BluetoothDiscovery.getLocalDevice(d).getRecord(n)
					.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false).getBytes();
			StreamConnection c = (StreamConnection) Connector.open(((ServiceRecord) BluetoothDiscovery
					.getServices(d).elementAt(0)).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			request.write(GameBootstrap.intToBytes(4));
			request.write(url.length);
			request.write(url);
			request.write(4);
			// The host closes the connection once it has stored the request; closing first could
			// lose it.
			InputStream in = c.openInputStream();
			OutputStream out = c.openOutputStream();
			out.write(request.toByteArray());
			out.flush();
			try {
				while (in.read() >= 0) {
				}
			} catch (IOException e) {
			}
			in.close();
			out.close();
			c.close();
			d.notifyFound();
			BluetoothDiscovery.getLogger(d).add(n.acceptAndOpen());
			d.notifyConnected();
		} catch (Exception e) {
			BluetoothDiscovery.closeNotifierOf(d);
			BluetoothDiscovery.retryServiceOf(d);
		}
	}
}
