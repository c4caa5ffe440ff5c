/*
 * Base for screens that show a web page: setUpWebView turns on JavaScript and a zoomed-out,
 * page-width layout, then installs a WebViewClient that logs each event and forwards page
 * completion to onPageLoaded, each of the three error callbacks to onLoadFailed and each
 * navigation to shouldOverrideRequest. Those hooks do nothing or return false here, for subclasses
 * to override. A subclass can react to a failure with showLoadFailedDialog, which keeps at most
 * one retry dialog in the dialog field. isAllowed and handleMessage clear that field when the
 * dialog answers, so a later failure can show it again, and isAllowed passes the button choice to
 * onBackEnabledChanged.
 */
package app.base;

import app.analytics.AnalyticsScreen;
import app.dialog.MessageDialog;
import app.dialog.ValueCallback;
import app.logging.DateFormatUtil;
import app.logging.Logger;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanretix.android.auworldservice.R;

public abstract class BaseWebFragment extends BaseFragment implements ValueCallback {

    /**
     * Null while no load-failed dialog is up; showLoadFailedDialog sets it and the dialog
     * callbacks reset it.
     */
    private MessageDialog dialog = null;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread; onDestroyView
     * empties it.
     */
    protected Handler pageHandler = new Handler(Looper.getMainLooper());

    protected void setUpWebView(WebView webView)
    {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The value is a percentage and 0 means the default, so 1 asks for the page to start fully
        // zoomed out.
        webView.setInitialScale(1);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Logger.info("onPageFinished");
                super.onPageFinished(view, url);
                onPageLoaded(view);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Logger.info("onPageStarted");
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
            {
                Logger.info("onReceivedError1 errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
                super.onReceivedError(webview, errorCode, description, failingUrl);
                // This older callback has no request object, so the hook gets a null URL here and
                // implementations must accept null.
                onLoadFailed(webview, null);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                Logger.info("onReceivedHttpError request.url:" + request.getUrl() + ",errorResponse:" + errorResponse.toString());
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP error statuses arrive here for any request the page makes, not only the
                // main document, so a failed image or script also reaches onLoadFailed.
                onLoadFailed(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                Logger.info("shouldOverrideUrlLoading request:" + request);
                if(request != null) {
                    Logger.info("shouldOverrideUrlLoading requestUrl:" + request.getUrl() + ", isRedirect:" + request.isRedirect());
                    Logger.info("shouldOverrideUrlLoading request.hasGesture:" + request.hasGesture() + ", getMethod:" + request.getMethod());
                    Logger.info("shouldOverrideUrlLoading request.isForMainFrame:" + request.isForMainFrame());
                    Logger.info("shouldOverrideUrlLoading request.getRequestHeaders:" + request.getRequestHeaders());
                }
                // The subclass decides first; only when it returns false does the default
                // WebViewClient decision apply, and a true result keeps the WebView from loading
                // that URL.
                boolean isOverride = BaseWebFragment.this.shouldOverrideRequest(view, request);
                if(!isOverride)
                {
                    isOverride = super.shouldOverrideUrlLoading(view, request);
                }
                return isOverride;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                Logger.info("onReceivedError2 request.url:" + request.getUrl() + ",error:" + error);
                super.onReceivedError(view, request, error);
                // Three callbacks feed the same hook, so onLoadFailed can run more than once for a
                // single page load.
                onLoadFailed(view, request.getUrl().toString());
            }
        });
    }

    protected boolean shouldOverrideRequest(WebView view, WebResourceRequest request)
    {
        return false;
    }

    protected void onPageLoaded(WebView webView)
    {

    }

    protected void onLoadFailed(WebView webView, String failedUrl)
    {

    }

    protected void showLoadFailedDialog(boolean enableBack)
    {
        Logger.info("showLoadFailedDialog enableBack:" + enableBack);
        // The dialog is built inside the runnable given to postToHandler, so it appears when that
        // runnable runs, not during this call.
        postToHandler(new Runnable() {
            @Override
            public void run() {
                Logger.info("showLoadFailedDialog runOnResumed enableBack:" + enableBack);
                // The check runs when the runnable runs, so several calls queued before the first
                // dialog appears still open only one dialog.
                if(dialog != null) {
                    return;
                }
                int backId = -1;
                if(enableBack)
                {
                    backId = R.string.common_btn_back;
                }
                // Retry (positive) reloads; back (negative) is there only when enableBack is set.
                dialog = MessageDialog.createWithResourceIds(getContext(), BaseWebFragment.this,
                        R.drawable.run_ic_directions_walk_80, R.string.webview_error_title,
                        R.string.webview_error_message, R.string.retry, backId, false, AnalyticsScreen.ErrorWebLoading);
                // This tag must match the one isAllowed compares, or the dialog field is never
                // cleared there and no later dialog can show.
                dialog.show(getParentFragmentManager(), "tag_dialog_load_failed_webview");
            }
        });
    }

    protected void onBackEnabledChanged(boolean enableBack)
    {

    }

    /**
     * @see ValueCallback#isAllowed(String, int)
     */
    @Override
    public boolean isAllowed(String dialogId, int resultType)
    {
        // Only the load-failed dialog is handled; results from any other dialog pass straight
        // through.
        if (DateFormatUtil.isEqual(dialogId, "tag_dialog_load_failed_webview", false))
        {
            dialog = null;
            // Retry is the positive button, so tapping Retry gives onBackEnabledChanged(true) and
            // any other result, such as Back, gives false.
            boolean enableBack = (resultType == DialogInterface.BUTTON_POSITIVE);
            onBackEnabledChanged(enableBack);
        }

        return true;
    }

    /**
     * @see ValueCallback#handleMessage(String)
     */
    @Override
    public void handleMessage(String tag)
    {
        // Set the dialog to null so that the dialog can be shown again.
        dialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback and message on pageHandler, so nothing
        // posted to it runs after the view is gone.
        pageHandler.removeCallbacksAndMessages(null);
    }
}
