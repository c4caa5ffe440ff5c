package http;

import app.logging.DateFormatUtil;
import app.logging.Logger;

import response.PortalResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * GETs one URL over HttpURLConnection with the user agent, cookies and request headers set
 * beforehand. Redirects are reported as REDIRECT and not followed; a failure gives NON with
 * status code -1; after cancel the result is CANCELLED.
 */
public class CaptivePortalClient implements Fetcher {

    private String userAgent;
    private List cookies;
    private List<Map.Entry<String, String>> params;
    private volatile boolean cancelled = false;
    private volatile HttpURLConnection connection;

    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Cookies sent in one Cookie header, each element as its text (name=value); null sends none.
     */
    public void setCookies(final List cookies) {
        this.cookies = cookies;
    }

    /**
     * Extra request headers, such as If-Modified-Since; null sends none.
     */
    public void setParams(final List<Map.Entry<String, String>> params) {
        this.params = params;
    }

    /**
     * Same GET as request.
     */
    public PortalResult execute(final String url) {
        return request(url);
    }

    @Override
    public PortalResult request(final String url) {
        if (cancelled) {
            return new PortalResult(PortalResult.ResponseStatus.CANCELLED);
        }
        HttpURLConnection con = null;
        try {
            con = HttpCall.open(url);
            connection = con;
            if (userAgent != null) {
                con.setRequestProperty("User-Agent", userAgent);
            }
            if (cookies != null && !cookies.isEmpty()) {
                con.setRequestProperty("Cookie", DateFormatUtil.join(cookies, "; "));
            }
            if (params != null) {
                for (Map.Entry<String, String> param : params) {
                    con.addRequestProperty(param.getKey(), param.getValue());
                }
            }
            final PortalResult result = HttpCall.read(con);
            return cancelled ? new PortalResult(PortalResult.ResponseStatus.CANCELLED) : result;
        } catch (IOException e) {
            Logger.verboseWithException("request failed: " + url, e);
            return new PortalResult(cancelled ? PortalResult.ResponseStatus.CANCELLED
                    : PortalResult.ResponseStatus.NON);
        } finally {
            connection = null;
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Closes the connection in progress; this fetch and any later one report CANCELLED.
     */
    @Override
    public void cancel() {
        cancelled = true;
        final HttpURLConnection con = connection;
        if (con != null) {
            con.disconnect();
        }
    }
}
