package com.lanretix.android.lola.client.oidc;

import android.app.Activity;

import result.AuthzRequest;

/**
 * What one sign-in needs: the activity that starts it (the redirect receivers forward the result
 * through it), the service's authorization endpoint, the client id, the redirect URI the service
 * sends the result to, the scope, the prompt of the first request ("none" tries the browser's
 * existing session first), whether the WebView screen is used instead of Custom Tabs, and an
 * optional listener for the tab's foreground changes.
 */
public class OidcParam {
    public Activity activity;
    public String authorizationEndpoint;
    public String clientId;
    public String redirectUri;
    public String scope;
    public String prompt;
    public boolean useWebView;
    public OidcManager.OnForegroundCallback onForegroundCallback;

    /**
     * A repeated authorization request and its URL, made when the service answers a silent
     * request with "sign-in needed". The URL is null when the request is not valid.
     */
    public static class RetryInfo {
        public final AuthzRequest request;
        public final String retryUrl;

        public RetryInfo(AuthzRequest request, String retryUrl) {
            this.request = request;
            this.retryUrl = retryUrl;
        }
    }
}
