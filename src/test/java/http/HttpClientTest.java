/*
 * Runs CaptivePortalClient against a JDK HttpServer on a free loopback port with three paths:
 * /data answers 200, /old answers 302 to /new, and /missing answers 404 with a body. The tests
 * read the PortalResult's status, redirect URL, code and body. They also cover a refused
 * connection and a client cancelled before its request.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import response.PortalResult;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", ex -> reply(ex, 200, "text/plain", "data".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/old", ex -> {
            ex.getResponseHeaders().add("Location", "/new");
            reply(ex, 302, null, new byte[0]);
        });
        server.createContext("/missing", ex -> reply(ex, 404, "text/html", "gone".getBytes(StandardCharsets.UTF_8)));
        server.start();
        // Port 0 was replaced by the bound port, which is read back here to build the base URL.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void redirectIsReportedNotFollowed() {
        PortalResult result = new CaptivePortalClient().request(base + "/old");
        assertEquals(PortalResult.ResponseStatus.REDIRECT, result.getStatus());
        // No /new context exists, so following the redirect would end in 404. The client instead
        // reports REDIRECT with the relative Location resolved against the request URL.
        assertEquals(base + "/new", result.getRedirectUrl());
    }

    @Test
    public void failuresAreReported() throws IOException {
        PortalResult missing = new CaptivePortalClient().request(base + "/missing");
        assertEquals(PortalResult.ResponseStatus.NOT_FOUND, missing.getStatus());
        assertEquals("gone", new String(missing.getBody(), StandardCharsets.UTF_8));

        int closedPort;
        // The socket closes when the block ends, leaving a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        PortalResult refused = new CaptivePortalClient().request("http://127.0.0.1:" + closedPort + "/");
        // A failed connection gives status NON, code -1 and a null body.
        assertEquals(PortalResult.ResponseStatus.NON, refused.getStatus());
        assertEquals(-1, refused.getStatusCode());
        assertNull(refused.getBody());

        CaptivePortalClient cancelled = new CaptivePortalClient();
        // Cancelling before request makes the later request report CANCELLED, even though /data
        // would answer 200.
        cancelled.cancel();
        assertEquals(PortalResult.ResponseStatus.CANCELLED, cancelled.request(base + "/data").getStatus());
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        // For sendResponseHeaders, -1 means no body, while 0 would mean a chunked body of unknown
        // length.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
