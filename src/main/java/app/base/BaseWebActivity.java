package app.base;

import android.content.DialogInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;

import app.analytics.AnalyticsScreen;
import app.dialog.ValueCallback;
import app.logging.Logger;

/**
 * Base of activities that show a WebView. The subclass decides on each request and on each
 * error; a failed load can be answered with a dialog whose buttons come back through
 * {@link #isAllowed(String, int)} under its tag, as other dialogs do.
 */
public class BaseWebActivity extends BaseActivity implements ValueCallback {

    private static final String TAG_DIALOG_LOAD_FAILED = "tag_dialog_load_failed_webview";

    /** The load-failed dialog while it is shown; at most one is shown at a time. */
    private AlertDialog loadFailedDialog = null;

    /**
     * Settings for pages fitted to the screen width, and a client that asks
     * {@link #shouldOverrideLoad} and {@link #shouldHandleReceivedError} first.
     */
    protected void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.info("shouldOverrideUrlLoading request:" + (request != null ? request.getUrl() : null));
                return shouldOverrideLoad(view, request) || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.info("onReceivedError request.url:" + request.getUrl() + ",error:" + error);
                if (!shouldHandleReceivedError(view, request)) {
                    super.onReceivedError(view, request, error);
                }
            }
        });
    }

    /**
     * Appends the app's part to the WebView's user agent (see AuWorldService#getUserAgent).
     */
    protected void appendUserAgent(WebView webView) {
        webView.getSettings().setUserAgentString(AuWorldService.getUserAgent(this, webView));
    }

    /**
     * Return true to keep the WebView from loading the request.
     */
    protected boolean shouldOverrideLoad(WebView view, WebResourceRequest request) {
        return false;
    }

    /**
     * Return true when the error is handled; otherwise the WebView shows its own error page.
     */
    protected boolean shouldHandleReceivedError(WebView view, WebResourceRequest request) {
        return false;
    }

    /**
     * Tells that the page could not be loaded and offers to reload; enableBack adds a back
     * button. The answer comes to {@link #onLoadFailedDialogResult(boolean)}.
     */
    protected void showLoadFailedDialog(boolean enableBack) {
        Logger.info("showLoadFailedDialog enableBack:" + enableBack);
        if (loadFailedDialog != null || isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isAllowed(TAG_DIALOG_LOAD_FAILED, which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.base_web_load_failed_title)
                .setMessage(R.string.base_web_load_failed_message)
                .setPositiveButton(R.string.base_web_load_failed_reload, listener)
                .setCancelable(false);
        if (enableBack) {
            builder.setNegativeButton(R.string.base_web_load_failed_back, listener);
        }
        loadFailedDialog = builder.show();
        sendEvent(AnalyticsScreen.ErrorWebLoading);
    }

    /**
     * isReload is true for the reload button, false for back.
     */
    protected void onLoadFailedDialogResult(boolean isReload) {
    }

    @Override
    public boolean isAllowed(String tag, int value) {
        if (TAG_DIALOG_LOAD_FAILED.equals(tag)) {
            loadFailedDialog = null;
            onLoadFailedDialogResult(value == DialogInterface.BUTTON_POSITIVE);
        }
        return true;
    }

    @Override
    public void handleMessage(String tag) {
    }

    @Override
    protected void onDestroy() {
        if (loadFailedDialog != null) {
            loadFailedDialog.dismiss();
            loadFailedDialog = null;
        }
        super.onDestroy();
    }
}
