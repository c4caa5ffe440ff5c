/*
 * STAND-IN: replacement for the outside captive portal page server (the start-use page the app
 * shows abroad). It is not part of the app and is used only by tests and local runs.
 *
 * It serves the files of stubs/server/data/captiveportal/ (or of the folder named by the system property
 * stubs.captiveportal.data): "/" is index.html, the portal page, which links to "speedlimit" (the pop-up
 * page) and "reserve/change" (the reservation change the app opens itself). setStatus(code) makes
 * every request answer that status with no page instead (the app then shows its error dialog with
 * the code); setStatus(200) serves the files again.
 *
 * It listens on 127.0.0.1 only. Point the app at it with the system property
 * auworldservice.captiveportal.url set to getBaseUrl().
 */
package stubs.captiveportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CaptivePortalServer implements Closeable {

    /** System property that names the folder served by {@link #start(int)}. */
    public static final String DATA_PROPERTY = "stubs.captiveportal.data";
    /** The pages kept with the project, relative to the project folder. */
    public static final String DEFAULT_DATA = "stubs/server/data/captiveportal";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private volatile int status = 200;

    private CaptivePortalServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static CaptivePortalServer start(int port) throws IOException {
        return new CaptivePortalServer(Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)), port);
    }

    /** Every request answers this status with no page; 200 serves the pages. */
    public void setStatus(int status) {
        this.status = status;
    }

    /** The portal page's URL. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Path file = dataDir.resolve(path.equals("/") ? "index.html" : path.substring(1)).normalize();
            if (status != 200) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Runs the stand-in by hand: {@code java -cp target/test-classes stubs.captiveportal.CaptivePortalServer [port]},
     * from the project folder.
     */
    public static void main(String[] args) throws IOException {
        CaptivePortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("Captive portal stand-in at " + server.getBaseUrl());
        System.out.println("Run the app with -Dauworldservice.captiveportal.url=" + server.getBaseUrl());
    }
}
