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

/**
 * Runs authorization in a WebView. Any navigation whose URL starts with the redirect URL is
 * intercepted and either ends the flow or retries it.
 */
public class OidcWebViewActivity extends OidcBaseActivity {
    private WebView webView;

    /**
     * Can be called repeatedly, because webView is null after the first call.
     */
    private void destroyWebView() {
        TraceLog.enter("");
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.stopLoading();
            this.webView.setWebViewClient(null);
            this.webView.destroy();
            this.webView = null;
        }
        TraceLog.exit("");
    }

    private void finishWithUrl(final String str) {
        TraceLog.enter("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                OidcManager.getInstance().finishAuthentication(Uri.parse(str));
            }
        }).start();
        destroyWebView();
        finishTask();
        TraceLog.exit("");
    }

    /**
     * str is the redirect prefix and str2 the URL being loaded. false lets the WebView load
     * normally. true means the URL was consumed and the page is not loaded.
     */
    private boolean handleRedirect(String str, String str2) {
        TraceLog.enter(str2);
        if (!StringUtil.isValid(str2) || !str2.startsWith(str)) {
            TraceLog.exit("false");
            return false;
        }
        TraceLog.event("CCA OIDC_AUTHZ_AU_RES WebView");
        if (OidcManager.getInstance().isRetryRequired(Uri.parse(str2))) {
            final OidcParam.RetryInfo oidcAuthzAuReqRetryUrl = OidcManager.getInstance().getOidcAuthzAuReqRetryUrl(Uri.parse(str2));
            if (oidcAuthzAuReqRetryUrl.request.getCode() != ErrorType.VALID.getCode()) {
                retryFailedAuthentication(oidcAuthzAuReqRetryUrl.request);
                TraceLog.warning("retry Url is inValid.");
            } else {
                loadRetryUrl(oidcAuthzAuReqRetryUrl.retryUrl, str);
            }
        } else {
            finishWithUrl(str2);
        }
        TraceLog.exit("true");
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
     * redirect prefix str2.
     */
    private void loadRetryUrl(String str, String str2) {
        TraceLog.enter("reqUrl=" + str);
        destroyWebView();
        try {
            WebView webView2 = new WebView(this);
            configureWebView(webView2, str2);
            webView2.loadUrl(str);
            showWebView(webView2);
        } catch (Exception unused) {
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

    private void configureWebView(final WebView webView2, final String str) {
        webView2.getSettings().setJavaScriptEnabled(true);
        // Both overloads route to handleRedirect. The String one is used before API 24 and the
        // WebResourceRequest one from API 24 on.
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                TraceLog.event("< N");
                return OidcWebViewActivity.this.handleRedirect(str, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                TraceLog.event(">= N");
                return OidcWebViewActivity.this.handleRedirect(str, webResourceRequest.getUrl().toString());
            }
        });
    }

    private void showWebView(WebView webView2) {
        TraceLog.enter("");
        setContentView(webView2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Assigned only after the view is shown, so destroyWebView acts on the view currently on
        // screen.
        this.webView = webView2;
        TraceLog.exit("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLog.enter("");
        TraceLog.info("OidcWebViewActivity onCreate");
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("com.lanretix.android.lola.oidcWebViewStartUrl");
        String stringExtra2 = intent.getStringExtra("com.lanretix.android.lola.oidcWebViewRedirectUrl");
        OidcManager.AuthenticationState authenticationState = null;
        synchronized (OidcManager.getInstance().mLockAuthenticationState) {
            authenticationState = OidcManager.getInstance().getAuthenticationState();
        }
        // Needs both a start URL and a redirect URL. If either is missing, or the state is
        // CANCELING, the flow is cancelled.
        if (OidcManager.AuthenticationState.CANCELING != authenticationState && StringUtil.isValid(stringExtra) && StringUtil.isValid(stringExtra2)) {
            try {
                WebView webView2 = new WebView(this);
                configureWebView(webView2, stringExtra2);
                webView2.loadUrl(stringExtra);
                showWebView(webView2);
            } catch (Exception unused) {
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

    /**
     * Only a back-key ACTION_DOWN is handled. It steps back through WebView history, and on the
     * first page it cancels authentication.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TraceLog.enter("");
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
            TraceLog.exit("");
            return super.onKeyDown(keyCode, event);
        } else if (this.webView == null) {
            TraceLog.exit("webView is null");
            return super.onKeyDown(keyCode, event);
        } else {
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

    /**
     * Any new intent delivered to this activity cancels the running flow.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TraceLog.enter("");
        TraceLog.info("OidcWebViewActivity onNewIntent");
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

    /**
     * Pause and resume report foreground changes to OidcManager, as the tab events do for Custom
     * Tabs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TraceLog.info("OidcWebViewActivity onPause");
        OidcManager.getInstance().onForegroundChange(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceLog.info("OidcWebViewActivity onResune");
        OidcManager.getInstance().onForegroundChange(true);
    }
}
