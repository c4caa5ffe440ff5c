package http;

import response.PortalResult;

/**
 * Fetches one URL and reports the outcome as a PortalResult; cancel stops a fetch in progress.
 */
public interface Fetcher {
    PortalResult request(String url);

    void cancel();
}
