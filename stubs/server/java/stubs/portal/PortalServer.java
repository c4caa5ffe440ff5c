/*
 * STAND-IN, not part of the app: a small working replacement for the portal's data pages that
 * PageFetcher fetches after the au ID login. It listens on 127.0.0.1 only and builds the
 * main page from the lines (contracts) it holds for each au ID. Point the app at it with the
 * system property auworldservice.portal.url (see URL_PROPERTY and getBaseUrl()).
 */
package stubs.portal;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stubs.StandInServer;

/**
 * Portal page stand-in. {@code GET} or {@code POST} of {@code /main/MainPage} or
 * {@code /main/RefreshDataAfterReservation} with the cookie VTKT of a portal session answers the
 * main page of its au ID: an element "auid", then for each line of type a to d, kind au or uq,
 * numbered within its type and kind from 0, the elements "tel", "monBal", "addBal", "exp" and
 * "line" with that suffix ("tela0", "tel_uqc1", ...), balances and expiry as the line holds them. Without a valid VTKT it redirects to the
 * sign-in service's web login page. With maintenance or sorry set, the page is the maintenance or
 * sorry page instead. Any other path answers 404.
 */
public final class PortalServer extends StandInServer {
    /** The system property InitialSettingAuidActivity reads for the portal's data host. */
    public static final String URL_PROPERTY = "auworldservice.portal.url";

    private final Function<String, String> sessions;
    private final String loginPageUrl;
    private final Map<String, List<String[]>> lines = new HashMap<>();
    private volatile boolean maintenance;
    private volatile boolean sorry;

    private PortalServer(int port, Function<String, String> sessions, String loginPageUrl) throws IOException {
        super(port);
        this.sessions = sessions;
        this.loginPageUrl = loginPageUrl;
        listen();
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port         port to listen on, 0 for any free port
     * @param sessions     the au ID of a VTKT value (the sign-in service's sessions), null for none
     * @param loginPageUrl where a request without a valid VTKT is sent
     */
    public static PortalServer start(int port, Function<String, String> sessions, String loginPageUrl) throws IOException {
        return new PortalServer(port, sessions, loginPageUrl);
    }

    /** The value for {@link #URL_PROPERTY}: the host, without a trailing slash. */
    public String getBaseUrl() {
        return host();
    }

    /**
     * Runs the sign-in service and the portal by hand, with one au ID and its lines:
     * {@code java stubs.portal.PortalServer auid password type:kind:tel:monBal:addBal:exp...}, e.g.
     * {@code user1 secret a:au:09012345678:1.0GB:0GB:2026/12/31}.
     */
    public static void main(String[] args) throws IOException {
        stubs.signin.SignInServer signIn = stubs.signin.SignInServer.start(0);
        PortalServer portal = start(0, signIn::userOfSession, signIn.getWebLoginUrl());
        if (args.length > 1) {
            signIn.addUser(args[0], args[1]);
            for (int i = 2; i < args.length; i++) {
                String[] line = args[i].split(":");
                portal.addLine(args[0], line[0], line[1], line[2], line[3], line[4], line[5]);
            }
        }
        System.out.println("-D" + stubs.signin.SignInServer.URL_PROPERTY + "=" + signIn.getBaseUrl());
        System.out.println("-D" + URL_PROPERTY + "=" + portal.getBaseUrl());
    }

    /**
     * Adds a line of the au ID.
     *
     * @param type   "a", "b", "c" or "d"
     * @param kind   "au" or "uq"
     * @param tel    the phone number
     * @param monBal the monthly balance, such as "1.0GB"
     * @param addBal the added balance
     * @param exp    the expiry of the added balance, such as "2026/12/31"
     */
    public synchronized void addLine(String auId, String type, String kind, String tel, String monBal, String addBal, String exp) {
        lines.computeIfAbsent(auId, k -> new ArrayList<>()).add(new String[]{type, kind, tel, monBal, addBal, exp});
    }

    public void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    public void setSorry(boolean sorry) {
        this.sorry = sorry;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/main/MainPage") && !path.equals("/main/RefreshDataAfterReservation")) {
            send(exchange, 404, "not found");
            return;
        }
        String auId = sessions.apply(cookie(exchange, "VTKT"));
        if (auId == null) {
            exchange.getResponseHeaders().set("Location", loginPageUrl);
            send(exchange, 302, null, null);
            return;
        }
        if (maintenance || sorry) {
            String id = maintenance ? "maintenance" : "sorry";
            send(exchange, 200, "<html><body><div id=\"" + id + "\">Please try again later.</div></body></html>");
            return;
        }
        send(exchange, 200, mainPage(auId));
    }

    private synchronized String mainPage(String auId) {
        StringBuilder html = new StringBuilder("<html><body><div id=\"auid\">").append(auId).append("</div>");
        Map<String, Integer> counts = new HashMap<>();
        for (String[] line : lines.getOrDefault(auId, new ArrayList<String[]>())) {
            String suffix = ("uq".equals(line[1]) ? "_uq" : "") + line[0];
            int index = counts.merge(suffix, 1, Integer::sum) - 1;
            String id = suffix + index;
            html.append("<div class=\"line\"><span id=\"tel").append(id).append("\">").append(line[2]).append("</span>")
                    .append("<span id=\"monBal").append(id).append("\">").append(line[3]).append("</span>")
                    .append("<span id=\"addBal").append(id).append("\">").append(line[4]).append("</span>")
                    .append("<span id=\"exp").append(id).append("\">").append(line[5]).append("</span>")
                    .append("<span id=\"line").append(id).append("\">").append(line[1]).append("</span></div>");
        }
        return html.append("</body></html>").toString();
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
