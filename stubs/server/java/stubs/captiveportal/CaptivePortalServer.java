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

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.StandInServer;

public final class CaptivePortalServer extends StandInServer {

    /** System property that names the folder served by {@link #start(int)}. */
    public static final String DATA_PROPERTY = "stubs.captiveportal.data";
    /** The pages kept with the project, relative to the project folder. */
    public static final String DEFAULT_DATA = "stubs/server/data/captiveportal";

    private final Path dataDir;
    private volatile int status = 200;

    private CaptivePortalServer(Path dataDir, int port) throws IOException {
        super(port);
        this.dataDir = dataDir.toAbsolutePath().normalize();
        listen();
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
        return host() + "/";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = dataDir.resolve(path.equals("/") ? "index.html" : path.substring(1)).normalize();
        if (status != 200) {
            send(exchange, status, null, null);
        } else if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            send(exchange, 404, null, null);
        } else {
            send(exchange, 200, "text/html; charset=UTF-8", Files.readAllBytes(file));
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
