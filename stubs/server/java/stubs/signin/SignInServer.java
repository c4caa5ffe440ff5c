/*
 * STAND-IN, not part of the app: a small working replacement for the au ID sign-in service that
 * AuthManager (OpenID Connect authorization, token and login URL requests) and
 * InitialSettingAuidActivity (web login with a one-time URL, logout page) talk to. It
 * listens on 127.0.0.1 only and keeps users, sessions and tokens in memory. Point the app at it
 * with the system property auworldservice.login.url (see URL_PROPERTY and getBaseUrl()).
 */
package stubs.signin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.StandInServer;

/**
 * Sign-in service stand-in.
 * <ul>
 * <li>{@code GET /oidc/authorize} (response_type=code, client_id, redirect_uri, scope, state,
 * optional prompt=none): with the browser's SSO cookie of a signed-in user, redirects to
 * redirect_uri with a code and the state; without it, prompt=none redirects with
 * error=login_required, else the sign-in form is shown.</li>
 * <li>{@code POST /oidc/authorize} (the form: the request's fields, auid, password, or cancel):
 * right credentials set the SSO cookie and redirect with a code; cancel redirects with
 * error=access_denied; wrong ones show the form again.</li>
 * <li>{@code POST /oidc/token}: grant_type authorization_code (code and the redirect_uri it was
 * given for, once) or refresh_token answers access_token, refresh_token, token_type, expires_in;
 * an unknown or used code or refresh token answers 400 {"error":"invalid_grant"}.</li>
 * <li>{@code POST /oidc/loginurl} with "Authorization: Bearer access_token": a one-time login URL
 * {"login_url": ".../net/vwc/cca_lg_eu_nets/login?ticket=..."}; 401 for another token.</li>
 * <li>{@code GET /net/vwc/cca_lg_eu_nets/login}: with a valid ticket sets the VTKT cookie of a new
 * portal session and redirects to "done" (or "targeturl"); without one shows the web sign-in form,
 * whose POST does the same after checking auid and password.</li>
 * <li>{@code GET /net/vwc/cca_lg_eu_nets/logoutseq?targeturl=...}: ends the VTKT and SSO sessions
 * named by the cookies, clears both cookies and redirects to targeturl.</li>
 * </ul>
 */
public final class SignInServer extends StandInServer {
    /** The system property AuthManager and InitialSettingAuidActivity read for the sign-in host. */
    public static final String URL_PROPERTY = "auworldservice.login.url";

    private static final String WEB_LOGIN_PATH = "/net/vwc/cca_lg_eu_nets/login";
    private static final String WEB_LOGOUT_PATH = "/net/vwc/cca_lg_eu_nets/logoutseq";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> passwords = new HashMap<>();
    /** SSO cookie, code, access token, refresh token, ticket, VTKT: each to its au ID. */
    private final Map<String, String> ssoSessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, String> portalSessions = new HashMap<>();

    private SignInServer(int port) throws IOException {
        super(port);
        listen();
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port port to listen on, 0 for any free port
     */
    public static SignInServer start(int port) throws IOException {
        return new SignInServer(port);
    }

    /** The value for {@link #URL_PROPERTY}: the host, without a trailing slash. */
    public String getBaseUrl() {
        return host();
    }

    /** The web sign-in page a portal page request without a valid VTKT is sent to. */
    public String getWebLoginUrl() {
        return getBaseUrl() + WEB_LOGIN_PATH;
    }

    /** Registers an au ID and its password. */
    public synchronized void addUser(String auId, String password) {
        passwords.put(auId, password);
    }

    /** The au ID of a portal session (VTKT cookie value), or null when there is none. */
    public synchronized String userOfSession(String vtkt) {
        return vtkt == null ? null : portalSessions.get(vtkt);
    }

    /** Ends every token of the au ID, as an expiry would: a refresh then answers invalid_grant. */
    public synchronized void expireTokens(String auId) {
        accessTokens.values().removeIf(auId::equals);
        refreshTokens.values().removeIf(auId::equals);
    }

    /** Runs the server by hand: {@code java stubs.signin.SignInServer [port] [auid password]}. */
    public static void main(String[] args) throws IOException {
        SignInServer signInServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 2) {
            signInServer.addUser(args[1], args[2]);
        }
        System.out.println("-D" + URL_PROPERTY + "=" + signInServer.getBaseUrl());
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        if (post) {
            params.putAll(parseQuery(readBody(exchange)));
        }
        synchronized (this) {
            switch (path) {
                case "/oidc/authorize":
                    authorize(exchange, params, post);
                    break;
                case "/oidc/token":
                    token(exchange, params);
                    break;
                case "/oidc/loginurl":
                    loginUrl(exchange);
                    break;
                case WEB_LOGIN_PATH:
                    webLogin(exchange, params, post);
                    break;
                case WEB_LOGOUT_PATH:
                    webLogout(exchange, params);
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found");
            }
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> params, boolean post) throws IOException {
        String redirectUri = params.get("redirect_uri");
        String state = params.get("state");
        if (redirectUri == null || params.get("client_id") == null || state == null) {
            send(exchange, 400, "text/plain", "client_id, redirect_uri and state are required");
            return;
        }
        String user = ssoSessions.get(cookie(exchange, "SSO"));
        if (post) {
            if (params.containsKey("cancel")) {
                redirect(exchange, redirectUri + "?error=access_denied&state=" + encode(state));
                return;
            }
            if (!checkPassword(params)) {
                send(exchange, 200, "text/html", authorizeForm(params, true));
                return;
            }
            user = params.get("auid");
            String sso = newToken();
            ssoSessions.put(sso, user);
            exchange.getResponseHeaders().add("Set-Cookie", "SSO=" + sso + "; Path=/");
        } else if (user == null) {
            if ("none".equals(params.get("prompt"))) {
                redirect(exchange, redirectUri + "?error=login_required&state=" + encode(state));
            } else {
                send(exchange, 200, "text/html", authorizeForm(params, false));
            }
            return;
        }
        String code = newToken();
        codes.put(code, new String[]{user, redirectUri});
        redirect(exchange, redirectUri + "?code=" + code + "&state=" + encode(state));
    }

    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        String user = null;
        String refreshToken = null;
        if ("authorization_code".equals(params.get("grant_type"))) {
            String[] grant = codes.remove(String.valueOf(params.get("code")));
            if (grant != null && grant[1].equals(params.get("redirect_uri"))) {
                user = grant[0];
                refreshToken = newToken();
                refreshTokens.put(refreshToken, user);
            }
        } else if ("refresh_token".equals(params.get("grant_type"))) {
            refreshToken = params.get("refresh_token");
            user = refreshToken == null ? null : refreshTokens.get(refreshToken);
        }
        if (user == null) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String accessToken = newToken();
        accessTokens.put(accessToken, user);
        send(exchange, 200, "application/json", "{\"access_token\":\"" + accessToken + "\",\"refresh_token\":\""
                + refreshToken + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
    }

    private void loginUrl(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String user = authorization != null && authorization.startsWith("Bearer ")
                ? accessTokens.get(authorization.substring(7)) : null;
        if (user == null) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
            return;
        }
        String ticket = newToken();
        tickets.put(ticket, user);
        send(exchange, 200, "application/json",
                "{\"login_url\":\"" + getBaseUrl() + WEB_LOGIN_PATH + "?ticket=" + ticket + "\"}");
    }

    private void webLogin(HttpExchange exchange, Map<String, String> params, boolean post) throws IOException {
        String target = params.containsKey("done") ? params.get("done") : params.get("targeturl");
        String user = params.get("ticket") == null ? null : tickets.remove(params.get("ticket"));
        if (user == null && post && checkPassword(params)) {
            user = params.get("auid");
        }
        if (user == null || target == null) {
            send(exchange, 200, "text/html", "<html><body><form method=\"post\" action=\"" + WEB_LOGIN_PATH + "\">"
                    + hidden("targeturl", target) + "au ID <input name=\"auid\"> Password <input name=\"password\" "
                    + "type=\"password\"> <button type=\"submit\">Log in</button></form></body></html>");
            return;
        }
        String vtkt = newToken();
        portalSessions.put(vtkt, user);
        exchange.getResponseHeaders().add("Set-Cookie", "VTKT=" + vtkt + "; Path=/");
        redirect(exchange, target);
    }

    private void webLogout(HttpExchange exchange, Map<String, String> params) throws IOException {
        portalSessions.remove(cookie(exchange, "VTKT"));
        ssoSessions.remove(cookie(exchange, "SSO"));
        exchange.getResponseHeaders().add("Set-Cookie", "VTKT=; Path=/; Max-Age=0");
        exchange.getResponseHeaders().add("Set-Cookie", "SSO=; Path=/; Max-Age=0");
        String target = params.get("targeturl");
        if (target == null) {
            send(exchange, 200, "text/html", "<html><body>Logged out</body></html>");
        } else {
            redirect(exchange, target);
        }
    }

    private boolean checkPassword(Map<String, String> params) {
        String password = passwords.get(String.valueOf(params.get("auid")));
        return password != null && password.equals(params.get("password"));
    }

    private static String authorizeForm(Map<String, String> params, boolean failed) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (failed) {
            html.append("<p>The au ID or password is wrong.</p>");
        }
        html.append("<form method=\"post\" action=\"/oidc/authorize\">");
        for (String name : new String[]{"response_type", "client_id", "redirect_uri", "scope", "state"}) {
            html.append(hidden(name, params.get(name)));
        }
        html.append("au ID <input name=\"auid\"> Password <input name=\"password\" type=\"password\"> ")
                .append("<button type=\"submit\">Log in</button> <button name=\"cancel\" value=\"1\">Cancel</button>")
                .append("</form></body></html>");
        return html.toString();
    }

    private static String hidden(String name, String value) {
        return value == null ? "" : "<input type=\"hidden\" name=\"" + name + "\" value=\""
                + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\">";
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static String newToken() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String part : query.split("&")) {
                String[] pair = part.split("=", 2);
                params.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
