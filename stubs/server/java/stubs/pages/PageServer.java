/*
 * STAND-IN, not part of the app: a small static web server for the terms of service and privacy
 * policy pages that TermsWebFragment and PrivacyPolicyFragment show in their WebView.
 * It serves the files under stubs/server/data/pages/ on 127.0.0.1 only.
 */
package stubs.pages;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubs.StandInServer;

/**
 * Page server stand-in: {@code GET /terms.html} and {@code GET /privacy.html} (any file of the
 * data folder) answer the file as text/html; other paths answer 404.
 */
public final class PageServer extends StandInServer {
    /** The folder of the pages, relative to the project's root. */
    public static final String DATA_DIR = "stubs/server/data/pages";

    private final File dataDir = new File(DATA_DIR);

    private PageServer(int port) throws IOException {
        super(port);
        listen();
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port port to listen on, 0 for any free port
     */
    public static PageServer start(int port) throws IOException {
        return new PageServer(port);
    }

    /** The host, without a trailing slash. */
    public String getBaseUrl() {
        return host();
    }

    public String getTermsUrl() {
        return getBaseUrl() + "/terms.html";
    }

    public String getPrivacyUrl() {
        return getBaseUrl() + "/privacy.html";
    }

    /** Runs the server by hand: {@code java stubs.pages.PageServer [port]} from the project's root. */
    public static void main(String[] args) throws IOException {
        PageServer pageServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(pageServer.getTermsUrl());
        System.out.println(pageServer.getPrivacyUrl());
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(dataDir, name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
            send(exchange, 404, null, null);
        } else {
            send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
        }
    }
}
