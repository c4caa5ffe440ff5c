/*
 * Runs the authentication in an in-app WebView, loading the start URL and redirect prefix given as
 * intent extras. Each navigation goes through handleRedirect. URLs outside the prefix load
 * normally; a matching URL either reloads a retry URL in a fresh WebView or goes to
 * OidcManager.finishAuthentication. A cancelling state, a new intent, or Back with no history
 * cancels authentication. Every exit destroys the WebView before finishTask, OidcManager calls run
 * on new threads, and onPause and onResume report foreground changes.
 */
package com.lanretix.android.lola.client.oidc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import result.AuthzRequest;
import result.ErrorType;

import support.StringUtil;
import support.TraceLog;

public class OidcWebViewActivity extends OidcBaseActivity {
    /**
     * The WebView currently shown. It is null before showWebView and after destroyWebView, and
     * onKeyDown relies on that.
     */
    private WebView webView;

    /**
     * Stops loading and detaches the client so no further handleRedirect callbacks arrive, then
     * destroys the view. Does nothing when no view exists.
     */
    private void destroyWebView() {
        TraceLog.enter("");
        WebView webView = this.webView;
        if (webView != null) {
            webView.stopLoading();
            this.webView.setWebViewClient(null);
            this.webView.destroy();
            this.webView = null;
        }
        TraceLog.exit("");
    }

    /**
     * The finishAuthentication call runs on a new thread, while the WebView teardown and finish
     * happen on the calling thread.
     */
    private void finishWithUrl(final String url) {
        TraceLog.enter("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                OidcManager.getInstance().finishAuthentication(Uri.parse(url));
            }
        }).start();
        destroyWebView();
        finishTask();
        TraceLog.exit("");
    }

    /**
     * url is the URL being loaded, checked against redirectPrefix. false lets the WebView load
     * normally. true means the URL was consumed and the page is not loaded.
     */
    private boolean handleRedirect(String redirectPrefix, String url) {
        TraceLog.enter(url);
        // A URL that is invalid for StringUtil or does not begin with the redirect prefix returns
        // false, and the WebView loads it.
        if (!StringUtil.isValid(url) || !url.startsWith(redirectPrefix)) {
            TraceLog.exit("false");
            return false;
        }
        TraceLog.event("CCA OIDC_AUTHZ_AU_RES WebView");
        // A matching URL either triggers a retry or ends authentication.
        if (OidcManager.getInstance().isRetryRequired(Uri.parse(url))) {
            final OidcParam.RetryInfo retryInfo = OidcManager.getInstance().getRetryInfo(Uri.parse(url));
            if (retryInfo.request.getCode() != ErrorType.VALID.getCode()) {
                retryFailedAuthentication(retryInfo.request);
                TraceLog.warning("retry Url is inValid.");
            } else {
                loadRetryUrl(retryInfo.retryUrl, redirectPrefix);
            }
        } else {
            finishWithUrl(url);
        }
        TraceLog.exit("true");
        // Returning true in every intercepted case keeps the WebView from loading the redirect URL
        // itself.
        return true;
    }

    private void retryFailedAuthentication(final AuthzRequest authzRequest) {
        TraceLog.enter("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                OidcManager.getInstance().retryFailed(authzRequest);
            }
        }).start();
        destroyWebView();
        finishTask();
        TraceLog.exit("");
    }

    /**
     * Replaces the WebView: the old one is destroyed first, and the new one keeps the original
     * redirectPrefix.
     */
    private void loadRetryUrl(String retryUrl, String redirectPrefix) {
        TraceLog.enter("reqUrl=" + retryUrl);
        destroyWebView();
        // Any exception while creating, configuring or loading the view is reported as
        // launchWebViewFailed, and the activity finishes.
        try {
            WebView newWebView = new WebView(this);
            configureWebView(newWebView, redirectPrefix);
            newWebView.loadUrl(retryUrl);
            showWebView(newWebView);
        } catch (Exception e) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OidcManager.getInstance().launchWebViewFailed();
                }
            }).start();
            destroyWebView();
            finishTask();
        }
        TraceLog.exit("");
    }

    private void configureWebView(final WebView view, final String redirectPrefix) {
        // JavaScript is enabled for the pages loaded here.
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                TraceLog.event("< N");
                return OidcWebViewActivity.this.handleRedirect(redirectPrefix, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                TraceLog.event(">= N");
                return OidcWebViewActivity.this.handleRedirect(redirectPrefix, webResourceRequest.getUrl().toString());
            }
        });
    }

    private void showWebView(WebView newWebView) {
        TraceLog.enter("");
        // setContentView replaces whatever view was shown before, including a destroyed previous
        // WebView.
        setContentView(newWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webView = newWebView;
        TraceLog.exit("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLog.enter("");
        TraceLog.info("OidcWebViewActivity onCreate");
        Intent intent = getIntent();
        String startUrl = intent.getStringExtra("com.lanretix.android.lola.oidcWebViewStartUrl");
        String redirectUrl = intent.getStringExtra("com.lanretix.android.lola.oidcWebViewRedirectUrl");
        OidcManager.AuthenticationState authenticationState = null;
        synchronized (OidcManager.getInstance().mLockAuthenticationState) {
            authenticationState = OidcManager.getInstance().getAuthenticationState();
        }
        // Starts only when authentication is not being cancelled and both URLs pass
        // StringUtil.isValid; any other case cancels.
        if (OidcManager.AuthenticationState.CANCELING != authenticationState && StringUtil.isValid(startUrl) && StringUtil.isValid(redirectUrl)) {
            try {
                WebView newWebView = new WebView(this);
                configureWebView(newWebView, redirectUrl);
                newWebView.loadUrl(startUrl);
                showWebView(newWebView);
            } catch (Exception e) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OidcManager.getInstance().launchWebViewFailed();
                    }
                }).start();
                destroyWebView();
                finishTask();
            }
            TraceLog.exit("");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                OidcManager.getInstance().cancelAuthentication();
            }
        }).start();
        destroyWebView();
        finishTask();
        TraceLog.exit("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TraceLog.enter("");
        // Keys other than Back, and Back with no WebView, get default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
            TraceLog.exit("");
            return super.onKeyDown(keyCode, event);
        } else if (this.webView == null) {
            TraceLog.exit("webView is null");
            return super.onKeyDown(keyCode, event);
        } else {
            // Back first steps through the WebView's history. Only on the first page does it
            // cancel authentication and finish, and in both cases the key is consumed.
            if (this.webView.canGoBack()) {
                TraceLog.event("go back");
                this.webView.goBack();
            } else {
                TraceLog.event("exit");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OidcManager.getInstance().cancelAuthentication();
                    }
                }).start();
                destroyWebView();
                finishTask();
            }
            return true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TraceLog.enter("");
        TraceLog.info("OidcWebViewActivity onNewIntent");
        // Any new intent cancels the WebView authentication in progress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OidcManager.getInstance().cancelAuthentication();
            }
        }).start();
        destroyWebView();
        finishTask();
        TraceLog.exit("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TraceLog.info("OidcWebViewActivity onPause");
        // Pausing reports the authentication UI as no longer in the foreground, and onResume
        // reports it back.
        OidcManager.getInstance().onForegroundChange(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceLog.info("OidcWebViewActivity onResune");
        OidcManager.getInstance().onForegroundChange(true);
    }
}
