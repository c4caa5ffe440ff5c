package http;

import app.logging.AuUtils;
import response.PortalResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parts CaptivePortalClient and HttpConnector share: opening a connection that reports
 * redirects instead of following them, and turning its response into a PortalResult.
 */
final class HttpCall {

    private static final int TIMEOUT_MILLIS = 30000;
    private static final String DEFAULT_CHARSET = "UTF-8";

    private HttpCall() {
    }

    static HttpURLConnection open(final String url) throws IOException {
        final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setInstanceFollowRedirects(false);
        con.setConnectTimeout(TIMEOUT_MILLIS);
        con.setReadTimeout(TIMEOUT_MILLIS);
        return con;
    }

    /**
     * 2xx is SUCCESS, 404 NOT_FOUND, a 3xx with a Location REDIRECT (to that Location made
     * absolute), and every other code NON; each carries its code, body and headers.
     */
    static PortalResult read(final HttpURLConnection con) throws IOException {
        final int code = con.getResponseCode();
        final byte[] body = readBody(code >= 400 ? con.getErrorStream() : con.getInputStream());

        final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : con.getHeaderFields().entrySet()) {
            // The status line comes under a null key.
            if (entry.getKey() != null) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }

        String mimeType = null;
        String charset = DEFAULT_CHARSET;
        final String contentType = con.getContentType();
        if (contentType != null) {
            final String[] parts = contentType.split(";");
            mimeType = parts[0].trim();
            for (int i = 1; i < parts.length; i++) {
                final String param = parts[i].trim();
                if (param.regionMatches(true, 0, "charset=", 0, 8)) {
                    charset = param.substring(8).replace("\"", "").trim();
                }
            }
        }

        final String location = con.getHeaderField("Location");
        String redirectUrl = null;
        PortalResult.ResponseStatus status = PortalResult.ResponseStatus.NON;
        if (code >= 200 && code < 300) {
            status = PortalResult.ResponseStatus.SUCCESS;
        } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            status = PortalResult.ResponseStatus.NOT_FOUND;
        } else if (code >= 300 && code < 400 && location != null) {
            status = PortalResult.ResponseStatus.REDIRECT;
            redirectUrl = new URL(con.getURL(), location).toString();
        }

        return new PortalResult(status, code, body, charset, mimeType, con.getURL().toString(),
                redirectUrl, headers);
    }

    /**
     * An absent stream gives an empty body.
     */
    private static byte[] readBody(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                AuUtils.copyStream(in, out);
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }
}
