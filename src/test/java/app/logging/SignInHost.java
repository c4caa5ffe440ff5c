package app.logging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.portal.PortalServer;
import stubs.signin.SignInServer;

/**
 * Test side: the sign-in service and portal stand-ins, started on 127.0.0.1 with the app pointed
 * at them, and the host's web engine (what a WebView or browser does): it fetches a URL without
 * following redirects, keeps the cookies, and copies them to the WebView's cookie store.
 */
public final class SignInHost implements AutoCloseable {
    public static final String USER = "user1";
    public static final String PASSWORD = "secret";

    public final SignInServer signIn;
    public final PortalServer portal;
    private final CookieManager cookies = new CookieManager();

    /** One answer: status, Location and body. */
    public static final class Page {
        public final int status;
        public final String location;
        public final String body;

        Page(int status, String location, String body) {
            this.status = status;
            this.location = location;
            this.body = body;
        }
    }

    public SignInHost() throws IOException {
        signIn = SignInServer.start(0);
        portal = PortalServer.start(0, signIn::userOfSession, signIn.getWebLoginUrl());
        signIn.addUser(USER, PASSWORD);
        // On a device the first WebView lets CookieSyncManager.getInstance() be called; the
        // shadow WebView does not.
        android.webkit.CookieSyncManager.createInstance(org.robolectric.RuntimeEnvironment.getApplication());
        System.setProperty(SignInServer.URL_PROPERTY, signIn.getBaseUrl());
        System.setProperty(PortalServer.URL_PROPERTY, portal.getBaseUrl());
    }

    @Override
    public void close() {
        System.clearProperty(SignInServer.URL_PROPERTY);
        System.clearProperty(PortalServer.URL_PROPERTY);
        signIn.close();
        portal.close();
    }

    public Page get(String url) throws IOException {
        return request(url, null);
    }

    /** The sign-in form's submit with the user's au ID and password, for the form's request. */
    public Page submitSignIn(Page form) throws IOException {
        return submit(form, "auid=" + USER + "&password=" + PASSWORD);
    }

    /** The sign-in form's cancel button. */
    public Page cancelSignIn(Page form) throws IOException {
        return submit(form, "cancel=1");
    }

    private Page submit(Page form, String input) throws IOException {
        StringBuilder fields = new StringBuilder(input);
        java.util.regex.Matcher hidden = java.util.regex.Pattern
                .compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form.body);
        while (hidden.find()) {
            fields.append('&').append(hidden.group(1)).append('=')
                    .append(java.net.URLEncoder.encode(hidden.group(2).replace("&amp;", "&").replace("&quot;", "\""), "UTF-8"));
        }
        return request(signIn.getBaseUrl() + "/oidc/authorize", fields.toString());
    }

    /**
     * The user signs in on the service's page that the screen's WebView shows; true when the app
     * takes over the redirect back to it.
     */
    public boolean signInOn(Activity screen) throws IOException {
        WebView webView = webViewOf(screen);
        redirect(webView, get(loadedUrl(webView)).location);
        webView = webViewOf(screen);
        return redirect(webView, submitSignIn(get(loadedUrl(webView))).location);
    }

    /** Waits until the WebView is given the one-time login URL, and fetches that page. */
    public Page awaitLogin(WebView webView) throws IOException {
        await(() -> String.valueOf(loadedUrl(webView)).contains("ticket="));
        return get(loadedUrl(webView));
    }

    private Page request(String url, String form) throws IOException {
        URI uri = URI.create(url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        StringBuilder cookieHeader = new StringBuilder();
        for (HttpCookie cookie : cookies.getCookieStore().get(uri)) {
            cookieHeader.append(cookieHeader.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
        }
        if (cookieHeader.length() > 0) {
            connection.setRequestProperty("Cookie", cookieHeader.toString());
        }
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        Map<String, List<String>> headers = connection.getHeaderFields();
        cookies.put(uri, headers);
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String setCookie : header.getValue()) {
                    android.webkit.CookieManager.getInstance().setCookie(url, setCookie);
                }
            }
        }
        String body = "";
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in != null) {
            try (InputStream stream = in) {
                body = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new Page(status, connection.getHeaderField("Location"), body);
    }

    /** The first WebView in the activity's window. */
    public static WebView webViewOf(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The URL the WebView was last told to load. */
    public static String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The WebView is redirected to url: its client may take the navigation over. */
    public static boolean redirect(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Runs the main looper until done holds, while background threads work; at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
