/*
 * POSTs the stored body and returns the response as a PortalResult, using the shared helper that
 * reports a 3xx instead of following it. The setters keep their values across calls, so each post
 * reuses whatever was set before. Any IOException ends in a NON result with code -1 and no
 * headers.
 */
package http;

import app.logging.Logger;

import response.PortalResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * POSTs one body (UTF-8) over HttpURLConnection with the Content-Type and Accept set beforehand,
 * and reports the response as CaptivePortalClient does.
 */
public class HttpConnector {

    private String contentType;
    private String accept;
    private String body;

    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }

    public void setAccept(final String accept) {
        this.accept = accept;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public PortalResult post(final String url) {
        HttpURLConnection con = null;
        try {
            con = HttpCall.open(url);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // Request headers must be set before getOutputStream, which opens the connection.
            if (contentType != null) {
                con.setRequestProperty("Content-Type", contentType);
            }
            if (accept != null) {
                con.setRequestProperty("Accept", accept);
            }
            final byte[] data = body != null ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // The fixed length is the UTF-8 byte count, not the char count: "é" is one char but
            // two bytes, and a null body gives 0.
            con.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = con.getOutputStream()) {
                out.write(data);
            }
            return HttpCall.read(con);
        } catch (IOException e) {
            Logger.verboseWithException("post failed: " + url, e);
            return new PortalResult(PortalResult.ResponseStatus.NON);
        } finally {
            // read has already copied the whole body into the result, so disconnecting here leaves
            // it intact.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
