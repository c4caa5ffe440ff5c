/*
 * STAND-IN, not part of the app: a small static web server for the terms of service and privacy
 * policy pages that TermsWebFragment and PrivacyPolicyFragment show in their WebView (issue 5).
 * It serves the files under stubs/server/data/pages/ on 127.0.0.1 only.
 */
package stubs.pages;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Page server stand-in: {@code GET /terms.html} and {@code GET /privacy.html} (any file of the
 * data folder) answer the file as text/html; other paths answer 404.
 */
public final class PageServer implements AutoCloseable {
    /** The folder of the pages, relative to the project's root. */
    public static final String DATA_DIR = "stubs/server/data/pages";

    private final HttpServer server;
    private final File dataDir;

    private PageServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port port to listen on, 0 for any free port
     */
    public static PageServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PageServer pageServer = new PageServer(httpServer, new File(DATA_DIR));
        httpServer.createContext("/", pageServer::handle);
        httpServer.start();
        return pageServer;
    }

    /** The host, without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getTermsUrl() {
        return getBaseUrl() + "/terms.html";
    }

    public String getPrivacyUrl() {
        return getBaseUrl() + "/privacy.html";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the server by hand: {@code java stubs.pages.PageServer [port]} from the project's root. */
    public static void main(String[] args) throws IOException {
        PageServer pageServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(pageServer.getTermsUrl());
        System.out.println(pageServer.getPrivacyUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            File file = new File(dataDir, name);
            if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }
}
