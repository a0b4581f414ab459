/*
 * Checks that HttpFetcher fetches a page over HTTP and splits it into fields. The test boots the
 * MIDlet, serves a fixed body from a local JDK HttpServer, and starts a fetch of that server's
 * URL. It then polls the fetcher's finished flag and checks how split cuts the response on ';'.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.Test;

public class HttpFetcherTest {
    /** A page fetched through MicroEmulator's Connector is cut into its fields. */
    @Test
    public void fetchesAndSplitsAPage() throws Exception {
        Phone.boot("midlet");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ";12;Kim\n;40".getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        HttpFetcher fetcher = new HttpFetcher("http://127.0.0.1:" + server.getAddress().getPort() + "/scores", 0);
        // Polls for at most 500 × 10 ms, about 5 s, then stops the server whether or not the fetch
        // finished.
        for (int i = 0; i < 500 && !fetcher.finished; i++) {
            Thread.sleep(10);
        }
        server.stop(0);
        assertArrayEquals(new String[] {"12", "Kim", "40", ""}, HttpFetcher.split(fetcher.response, ';'));
        assertNull(HttpFetcher.split(null, ';'));
    }
}
