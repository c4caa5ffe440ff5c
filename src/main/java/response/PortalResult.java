package response;

import java.util.List;
import java.util.Map;

/**
 * The outcome of one HTTP exchange: a status the callers switch on, the HTTP status code (-1 when
 * no response arrived), the body as bytes with the charset it is written in, and the headers.
 */
public class PortalResult {

    public enum ResponseStatus {
        /** A 2xx response. */
        SUCCESS,
        /** No usable response: not sent, failed, or an HTTP status without its own value. */
        NON,
        /** A 404 response; its body is kept. */
        NOT_FOUND,
        /** A 3xx response naming a Location, which is reported and not followed. */
        REDIRECT,
        /** The request was cancelled. */
        CANCELLED
    }

    private final ResponseStatus status;
    private int statusCode = -1;
    private byte[] body;
    private String charset;
    private String mimeType;
    private String baseUrl;
    private String redirectUrl;
    private Map<String, List<String>> headers;

    public PortalResult(final ResponseStatus status) {
        this.status = status;
    }

    public PortalResult(final ResponseStatus status, final int statusCode, final byte[] body,
                        final String charset, final String mimeType, final String baseUrl,
                        final String redirectUrl, final Map<String, List<String>> headers) {
        this.status = status;
        this.statusCode = statusCode;
        this.body = body;
        this.charset = charset;
        this.mimeType = mimeType;
        this.baseUrl = baseUrl;
        this.redirectUrl = redirectUrl;
        this.headers = headers;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * The charset named by Content-Type, UTF-8 when it names none.
     */
    public String getCharset() {
        return charset;
    }

    /**
     * The text encoding of the body, as WebView takes it: the same name as getCharset.
     */
    public String getEncoding() {
        return charset;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The URL that answered, against which relative links of the body resolve.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The absolute Location of a REDIRECT, otherwise null.
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Response headers, looked up without regard to case; null when no response arrived.
     */
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "PortalResult{status=" + status + ", statusCode=" + statusCode
                + ", mimeType=" + mimeType + ", charset=" + charset
                + ", body=" + (body != null ? body.length + " bytes" : null)
                + ", baseUrl=" + baseUrl + ", redirectUrl=" + redirectUrl + "}";
    }
}
