/*
 * STAND-IN support, not part of the app: what every HTTP stand-in under stubs/ shares. It listens
 * on 127.0.0.1 only, hands each request to the stand-in's handle() on a pool of threads, and
 * closes the exchange after it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class StandInServer implements AutoCloseable {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** Binds 127.0.0.1:port (0 picks a free port); {@link #listen()} starts answering. */
    protected StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(executor);
    }

    /** Starts answering, once the stand-in holds what its answers need. */
    protected final void listen() {
        server.start();
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    /** http://127.0.0.1:port, without a trailing slash. */
    protected final String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Answers the status with the body (null: none) of the content type (null: none named). */
    protected static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
