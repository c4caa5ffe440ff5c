package app.logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import com.lanretix.android.lola.client.oidc.OidcManager;
import com.lanretix.android.lola.client.oidc.OidcParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import result.ErrorType;

/**
 * The app's bridge to the au ID sign-in service. getAuidToken signs the user in through the
 * sign-in client (OidcManager: Custom Tabs, or the WebView screen when no browser takes the
 * request) and exchanges the authorization code for tokens; getAuthToken (refreshing the tokens
 * first when asked) gets a one-time login URL that signs the WebView in to the portal. Tokens
 * and the login state are kept in SharedPreferences.
 * <p>
 * The service's host is the system property auworldservice.login.url (a stand-in), else the
 * real one. Callbacks run on the main thread. Result codes are those of {@link ErrorType}: 0 is
 * success, 5 another sign-in runs, 52 the stored tokens are no longer accepted.
 */
public class AuthManager {
    private static final String LOGIN_HOST_PROPERTY = "auworldservice.login.url";
    private static final String DEFAULT_LOGIN_HOST = "https://login.portal.example";
    private static final String CLIENT_ID = "auworldservice";
    private static final String REDIRECT_URI = "com.lanretix.android.auworldservice://oidc/callback";
    private static final String SCOPE = "openid";

    private static final String PREFS_NAME = "auth_manager";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_LOGGED_IN = "logged_in";

    private static AuthManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface AuidCallback {
        void onResult(AuidResult result);
    }

    public interface AuthCallback {
        void onResult(TokenResult result);
    }

    /**
     * The outcome of a sign-in step: one of the {@link ErrorType} codes.
     */
    public static class AuidResult {
        private final int code;

        public AuidResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The outcome of a login URL request: the code and, with code 0, the URL.
     */
    public static class TokenResult extends AuidResult {
        private final String loginUrl;

        public TokenResult(int code, String loginUrl) {
            super(code);
            this.loginUrl = loginUrl;
        }

        public String getLoginUrl() {
            return loginUrl;
        }
    }

    private AuthManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AuthManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AuthManager(app);
        }
        return instance;
    }

    /**
     * True after a sign-in got its login URL, until logout.
     */
    public static boolean isLoggedIn(Context context) {
        return getInstance(context).prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoginState(boolean loggedIn) {
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    /**
     * True while tokens of an earlier sign-in are stored, so a login URL can be asked for
     * without signing in again.
     */
    public boolean isAlreadyAuthenticated() {
        return prefs.getString(KEY_REFRESH_TOKEN, null) != null;
    }

    /**
     * Starts the sign-in from activity. The returned result tells whether it started (0); the
     * callback gets its end: 0 once the tokens are stored.
     */
    public AuidResult getAuidToken(Activity activity, final AuidCallback callback) {
        OidcParam param = new OidcParam();
        param.activity = activity;
        param.authorizationEndpoint = loginHost() + "/oidc/authorize";
        param.clientId = CLIENT_ID;
        param.redirectUri = REDIRECT_URI;
        param.scope = SCOPE;
        param.prompt = "none";
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(param.authorizationEndpoint));
        param.useWebView = browser.resolveActivity(activity.getPackageManager()) == null;
        ErrorType started = OidcManager.getInstance().startAuthentication(param, new OidcManager.OidcListener() {
            @Override
            public void onAuthorized(String code, String redirectUri) {
                int result = exchangeCode(code, redirectUri);
                deliver(callback, new AuidResult(result));
            }

            @Override
            public void onFailed(ErrorType errorType) {
                deliver(callback, new AuidResult(errorType.getCode()));
            }
        });
        Logger.info("getAuidToken: " + started);
        return new AuidResult(started.getCode());
    }

    /**
     * Drops a running sign-in.
     */
    public void cancel() {
        OidcManager.getInstance().cancel();
    }

    /**
     * Asks the service for a one-time login URL, refreshing the tokens first when refresh is set.
     * The returned result is 0 (the request runs); the callback gets the URL, or 52 when the
     * tokens are not accepted.
     */
    public AuidResult getAuthToken(final boolean refresh, final AuthCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TokenResult result;
                int code = refresh ? refreshTokens() : ErrorType.VALID.getCode();
                if (code != ErrorType.VALID.getCode()) {
                    result = new TokenResult(code, null);
                } else {
                    result = requestLoginUrl();
                }
                final TokenResult tokenResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(tokenResult);
                    }
                });
            }
        }).start();
        return new AuidResult(ErrorType.VALID.getCode());
    }

    /**
     * Forgets the tokens and the login state.
     */
    public void logout() {
        OidcManager.getInstance().cancel();
        prefs.edit().clear().apply();
    }

    /** The sign-in service's host, without a trailing slash. */
    public static String loginHost() {
        return System.getProperty(LOGIN_HOST_PROPERTY, DEFAULT_LOGIN_HOST);
    }

    private void deliver(final AuidCallback callback, final AuidResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    private int exchangeCode(String code, String redirectUri) {
        return requestTokens("grant_type=authorization_code&code=" + Uri.encode(code)
                + "&redirect_uri=" + Uri.encode(redirectUri) + "&client_id=" + CLIENT_ID);
    }

    private int refreshTokens() {
        String refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null);
        if (refreshToken == null) {
            return ErrorType.LOGIN_REQUIRED.getCode();
        }
        return requestTokens("grant_type=refresh_token&refresh_token=" + Uri.encode(refreshToken)
                + "&client_id=" + CLIENT_ID);
    }

    /**
     * Posts a token request and stores the tokens of its answer. invalid_grant means the code or
     * refresh token is no longer accepted (52).
     */
    private int requestTokens(String form) {
        try {
            HttpURLConnection connection = open(loginHost() + "/oidc/token");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            write(connection, form);
            int status = connection.getResponseCode();
            JsonObject json = readJson(connection, status);
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.warning("token: " + status + " " + json);
                boolean invalidGrant = json != null && json.has("error")
                        && "invalid_grant".equals(json.get("error").getAsString());
                return (invalidGrant ? ErrorType.LOGIN_REQUIRED : ErrorType.SERVER_ERROR).getCode();
            }
            if (json == null || !json.has("access_token") || !json.has("refresh_token")) {
                return ErrorType.INVALID_RESPONSE.getCode();
            }
            prefs.edit()
                    .putString(KEY_ACCESS_TOKEN, json.get("access_token").getAsString())
                    .putString(KEY_REFRESH_TOKEN, json.get("refresh_token").getAsString())
                    .apply();
            return ErrorType.VALID.getCode();
        } catch (IOException e) {
            Logger.warningWithThrowable("token", e);
            return ErrorType.NETWORK_ERROR.getCode();
        }
    }

    private TokenResult requestLoginUrl() {
        String accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        if (accessToken == null) {
            return new TokenResult(ErrorType.LOGIN_REQUIRED.getCode(), null);
        }
        try {
            HttpURLConnection connection = open(loginHost() + "/oidc/loginurl");
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            write(connection, "");
            int status = connection.getResponseCode();
            JsonObject json = readJson(connection, status);
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return new TokenResult(ErrorType.LOGIN_REQUIRED.getCode(), null);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                return new TokenResult(ErrorType.SERVER_ERROR.getCode(), null);
            }
            if (json == null || !json.has("login_url")) {
                return new TokenResult(ErrorType.INVALID_RESPONSE.getCode(), null);
            }
            return new TokenResult(ErrorType.VALID.getCode(), json.get("login_url").getAsString());
        } catch (IOException e) {
            Logger.warningWithThrowable("loginurl", e);
            return new TokenResult(ErrorType.NETWORK_ERROR.getCode(), null);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setDoOutput(true);
        return connection;
    }

    private static void write(HttpURLConnection connection, String body) throws IOException {
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The answer's JSON object, or null when it is not one.
     */
    private static JsonObject readJson(HttpURLConnection connection, int status) throws IOException {
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            AuUtils.copyStream(stream, buffer);
        }
        try {
            return JsonParser.parseString(buffer.toString("UTF-8")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
