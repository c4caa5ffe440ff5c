package http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import response.PortalResult;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private static final Charset SJIS = Charset.forName("Shift_JIS");
    private static final String LAST_MODIFIED = "Wed, 01 May 2024 00:00:00 GMT";

    private HttpServer server;
    private String base;
    private String postedType;
    private String postedBody;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", ex -> {
            if (LAST_MODIFIED.equals(ex.getRequestHeaders().getFirst("If-Modified-Since"))) {
                reply(ex, 304, null, new byte[0]);
            } else {
                ex.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
                reply(ex, 200, "text/plain; charset=Shift_JIS", "データ".getBytes(SJIS));
            }
        });
        server.createContext("/old", ex -> {
            ex.getResponseHeaders().add("Location", "/new");
            reply(ex, 302, null, new byte[0]);
        });
        server.createContext("/missing", ex -> reply(ex, 404, "text/html", "gone".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/post", ex -> {
            postedType = ex.getRequestHeaders().getFirst("Content-Type");
            postedBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(ex, 200, "application/json; charset=utf-8", "{\"Result\":1000}".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getReportsBodyAndHeadersThen304ForIfModifiedSince() {
        PortalResult first = new CaptivePortalClient().request(base + "/data");
        assertEquals(PortalResult.ResponseStatus.SUCCESS, first.getStatus());
        assertEquals(200, first.getStatusCode());
        assertEquals("Shift_JIS", first.getCharset());
        assertEquals("text/plain", first.getMimeType());
        assertArrayEquals("データ".getBytes(SJIS), first.getBody());
        // The server writes the name as "Last-modified"; callers look it up as "Last-Modified".
        String lastModified = first.getHeaders().get("Last-Modified").get(0);

        CaptivePortalClient client = new CaptivePortalClient();
        List<Map.Entry<String, String>> headers = Collections.singletonList(
                new AbstractMap.SimpleEntry<>("If-Modified-Since", lastModified));
        client.setParams(headers);
        PortalResult second = client.execute(base + "/data");
        assertEquals(PortalResult.ResponseStatus.NON, second.getStatus());
        assertEquals(304, second.getStatusCode());
    }

    @Test
    public void redirectIsReportedNotFollowed() {
        PortalResult result = new CaptivePortalClient().request(base + "/old");
        assertEquals(PortalResult.ResponseStatus.REDIRECT, result.getStatus());
        assertEquals(base + "/new", result.getRedirectUrl());
    }

    @Test
    public void failuresAreReported() throws IOException {
        PortalResult missing = new CaptivePortalClient().request(base + "/missing");
        assertEquals(PortalResult.ResponseStatus.NOT_FOUND, missing.getStatus());
        assertEquals("gone", new String(missing.getBody(), StandardCharsets.UTF_8));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        PortalResult refused = new CaptivePortalClient().request("http://127.0.0.1:" + closedPort + "/");
        assertEquals(PortalResult.ResponseStatus.NON, refused.getStatus());
        assertEquals(-1, refused.getStatusCode());
        assertNull(refused.getBody());

        CaptivePortalClient cancelled = new CaptivePortalClient();
        cancelled.cancel();
        assertEquals(PortalResult.ResponseStatus.CANCELLED, cancelled.request(base + "/data").getStatus());
    }

    @Test
    public void connectorPostsJson() {
        HttpConnector connector = new HttpConnector();
        connector.setContentType("application/json; charset=utf-8");
        connector.setAccept("application/json");
        connector.setBody("{\"MSISDN\":\"08012345678\"}");
        PortalResult result = connector.post(base + "/post");

        assertEquals("application/json; charset=utf-8", postedType);
        assertEquals("{\"MSISDN\":\"08012345678\"}", postedBody);
        assertEquals(PortalResult.ResponseStatus.SUCCESS, result.getStatus());
        assertEquals("{\"Result\":1000}", new String(result.getBody(), StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
