/*
 * Shows a URL in a WebView with a toolbar title and back icon, configured by optional Serializable
 * WebParams passed in the launch intent. The params can send matching navigations to openUrl
 * instead of the view, matched by a regex on the full URL or by path extension. They can also
 * expose a JavaScript bridge under a given name and require a confirm dialog before the header
 * back icon closes the screen. Dialog callbacks are routed by tag, and tags this class does not
 * own go to the base class. handleBack only shows a notice and does not close the screen.
 */
package com.lanretix.android.auworldservice;

import app.analytics.AnalyticsScreen;
import app.analytics.WebJsBridge;
import app.base.BaseWebActivity;
import app.dialog.MessageDialog;
import app.dialog.ValueCallback;
import app.logging.DateFormatUtil;
import app.logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.lanretix.android.auworldservice.application.AuWorldService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebActivity extends BaseWebActivity implements ValueCallback {

    public WebActivity() {
    }

    /**
     * A titleId of -1 means no title. Null params are left out of the intent, so onCreate then
     * reads null.
     */
    public static Intent createIntent(Context context, String url, int titleId, WebParams params) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_EXTRA_URL, url);
        intent.putExtra(KEY_EXTRA_TITLEID, titleId);
        if (params != null) {
            intent.putExtra(KEY_EXTRA_PARAM, params);
        }
        return intent;
    }

    public static Intent createIntentForUrl(Context context, String url, WebParams params) {
        // -1 makes onCreate pass a null title to the header.
        return createIntent(context, url, -1, params);
    }

    /**
     * Every close from this class goes through here with RESULT_OK and the shared transition.
     */
    private void finishWithResult(int resultCode) {
        this.setResult(resultCode);
        this.finish();
        this.overridePendingTransition(R.anim.common_activity_open, R.anim.common_activity_close);
    }

    /**
     * Returns true when a navigation should leave the WebView. Regexes are tried first with
     * find(), so an unanchored pattern matches anywhere in the URL. If none matches, the
     * lowercased path is compared with each extension, and a dot is added when it is missing. For
     * example, "PDF" becomes ".pdf" and matches the path "/docs/Guide.PDF" after lowercasing.
     * Without params or a filter the result is false.
     */
    private boolean matchesExternalUrl(Uri uri) {
        Logger.info("uri:" + uri);

        if (this.params != null && this.params.urlFilter != null) {
            WebParams.UrlFilter urlFilter = this.params.urlFilter;

            boolean result = false;

            String url = uri.toString();
            if (url != null) {
                Logger.info("start url check");
                // Null entries are skipped, and each pattern is compiled on every call. A
                // malformed pattern makes Pattern.compile throw PatternSyntaxException.
                for (String regex : (List<String>) urlFilter.urlRegexes) {
                    if (regex == null) {
                        continue;
                    }
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(url);
                    result = matcher.find();
                    Logger.info("urlRegex:" + regex + ", result:" + result);
                    if (result) {
                        break;
                    }
                }
            }

            if (!result) {
                // getPath is null for opaque URIs such as mailto:, and then only the regexes
                // decide.
                String path = uri.getPath();
                if (path != null) {
                    Logger.info("start extension check");
                    path = path.toLowerCase();
                    for (String extension : (List<String>) urlFilter.extensions) {
                        if (extension == null) {
                            continue;
                        }

                        extension = extension.toLowerCase();

                        // Skipped because an empty entry would turn into a bare "." below.
                        if (extension.isEmpty()) {
                            continue;
                        }
                        if (!extension.startsWith(".")) {
                            extension = "." + extension;
                        }

                        Logger.info("path:" + path + ", extension:" + extension);
                        if (path.endsWith(extension)) {
                            result = true;
                            break;
                        }
                    }
                }
            }

            return result;
        } else {
            return false;
        }
    }

    /**
     * Returns silently without a view or URL. clearCache(true) also removes disk files, so each
     * load fetches the page fresh.
     */
    private void loadUrl(String url) {
        WebView view = this.webView;
        if (view == null) {
            return;
        }
        if (url == null) {
            return;
        }
        this.webView.clearCache(true);
        this.webView.loadUrl(url);
    }

    /**
     * Returns true only when a dialog was shown, which keeps the header click from finishing.
     * Without params or labels it returns false and the caller closes right away.
     */
    private boolean showCancelConfirm() {
        if (this.params != null && this.params.dialogLabels != null) {
            WebParams.DialogLabels label = this.params.dialogLabels;
            if (label != null) {
                MessageDialog dialog = MessageDialog.createWithResourceIdsDefault(
                        this,
                        null,
                        -1,
                        label.getTitleResId(),
                        label.getMessageResId(),
                        label.getPositiveResId(),
                        label.getNegativeResId(),
                        AnalyticsScreen.CommonWebViewDeleteConfirm);
                // This tag routes the buttons to isAllowed, where only the negative button closes
                // the screen.
                dialog.show(this.getSupportFragmentManager(), TAG_CONFIRM_DIALOG_CANCEL);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onLoadFailedDialogResult(boolean isReload) {
        if (isReload) {
            // Reload retries the current page in place. Otherwise the screen closes with
            // RESULT_OK.
            this.webView.reload();
        } else {
            this.finishWithResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected boolean shouldHandleReceivedError(WebView view, WebResourceRequest request) {
        // Whenever the base class asks, the load-failed dialog is shown and the error is reported
        // as handled.
        this.showLoadFailedDialog(true);

        return true;
    }

    @Override
    protected boolean shouldOverrideLoad(WebView view, WebResourceRequest request) {
        if (request != null) {
            Uri uri = request.getUrl();
            if (uri != null) {
                // Returning true keeps the WebView from loading the URL itself, after openUrl has
                // been given it.
                if (this.matchesExternalUrl(uri)) {
                    this.openUrl(uri.toString());
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);

        this.registerBackCallback();

        Intent intent = this.getIntent();
        if (intent != null) {
            this.url = intent.getStringExtra(KEY_EXTRA_URL);
            this.titleId = intent.getIntExtra(KEY_EXTRA_TITLEID, -1);
            // Null when the intent carried no params, which turns off every params-driven feature.
            this.params = (WebParams)intent.getSerializableExtra(KEY_EXTRA_PARAM);
        }

        View toolbar = this.setupToolbar((Toolbar)this.findViewById(R.id.id_toolbar));
        String title = this.titleId != -1 ? this.getString(titleId) : null;
        this.bindHeaderViews(toolbar, title, null, AuWorldService.getAppDrawable(R.drawable.common_ic_header_back), new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The header back icon closes at once only when no dialog labels were supplied.
                if (!showCancelConfirm()) {
                    finishWithResult(Activity.RESULT_OK);
                }
            }
        }, null, null);

        this.webView = (WebView)this.findViewById(R.id.id_web);
        this.configureWebView(this.webView);

        this.appendUserAgent(this.webView);

        // The bridge is exposed under the name held in targetUrl.url. It is added before the first
        // load, since an interface becomes visible only to pages loaded after it is added.
        if (this.params != null && this.params.targetUrl != null) {
            if (this.params.targetUrl.url != null) {
                this.webView.addJavascriptInterface(new WebJsBridge(this), this.params.targetUrl.url);
            }
        }

        this.loadUrl(this.url);
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.sendEvent(AnalyticsScreen.CommonWebView);
    }

    @Override
    public boolean isAllowed(String tag, int value) {
        Logger.info("onDialogButtonClicked tag:" + tag + ", whichi:" + value);

        boolean result = true;

        // The back-key notice's buttons do nothing, and the result stays true.
        if (DateFormatUtil.isEqual(TAG_CONFIRM_DIALOG_BACKKEY, tag, false)) {
            // nothing
        } else if (DateFormatUtil.isEqual(TAG_CONFIRM_DIALOG_CANCEL, tag, false)) {
            // Only the negative button closes; any other value keeps the page open.
            if (value == DialogInterface.BUTTON_NEGATIVE) {
                this.finishWithResult(Activity.RESULT_OK);
            }
        } else {
            // Tags this class does not own, such as the base class's load-failed dialog, are
            // delegated.
            result = super.isAllowed(tag, value);
        }

        return result;
    }

    @Override
    protected void handleBack() {
        // Back never leaves through this method: it only shows a single-button notice, and the
        // page stays.
        MessageDialog dialog = MessageDialog.createWithResourceIdsDefault(
                this,
                null,
                -1,
                -1,
                R.string.common_dialog_invalid_operation,
                R.string.logout_dialog2,
                -1,
                AnalyticsScreen.CommonWebViewInvalidOperation);
        dialog.show(this.getSupportFragmentManager(), TAG_CONFIRM_DIALOG_BACKKEY);
    }

    @Override
    public void handleMessage(String tag) {
        Logger.info("onDialogCancelled tag:" + tag);

        // Cancelling the back notice is swallowed. Other cancellations, including the cancel
        // confirm, go to the base class and do not close here.
        if (DateFormatUtil.isEqual(TAG_CONFIRM_DIALOG_BACKKEY, tag, false)) {
            // nothing
        } else {
            super.handleMessage(tag);
        }
    }

    private static final String KEY_EXTRA_URL = "key_extra_url";
    private static final String KEY_EXTRA_TITLEID = "key_extra_titleid";
    private static final String KEY_EXTRA_PARAM = "key_extra_param";

    private static final String TAG_CONFIRM_DIALOG_CANCEL = "tag_confirm_dialog_cancel";
    private static final String TAG_CONFIRM_DIALOG_BACKKEY = "tag_confirm_dialog_backkey";

    private String url;
    private int titleId = -1;
    private WebView webView;
    private WebParams params = null;

    /**
     * Serializable so it can travel as an intent extra. Each part is optional, and a null part
     * turns its feature off.
     */
    public static class WebParams implements Serializable {

        public WebParams(TargetUrl targetUrl, UrlFilter urlFilter, DialogLabels dialogLabels) {
            this.targetUrl = targetUrl;
            this.urlFilter = urlFilter;
            this.dialogLabels = dialogLabels;
        }

        private TargetUrl targetUrl;
        private UrlFilter urlFilter;
        private DialogLabels dialogLabels;

        public static class DialogLabels implements Serializable {

            public DialogLabels(int titleResId, int messageResId, int positiveResId, int negativeResId) {
                this.titleResId = titleResId;
                this.messageResId = messageResId;
                this.positiveResId = positiveResId;
                this.negativeResId = negativeResId;
            }

            public int getMessageResId() {
                return messageResId;
            }

            public int getNegativeResId() {
                return negativeResId;
            }

            public int getPositiveResId() {
                return positiveResId;
            }

            public int getTitleResId() {
                return titleResId;
            }

            private int titleResId;
            private int messageResId;
            private int positiveResId;
            private int negativeResId;
        }

        public static class UrlFilter implements Serializable {

            /**
             * A null list keeps the empty default, so matchesExternalUrl never iterates null. The
             * lists are raw, and their entries are cast to String when read.
             */
            public UrlFilter(List urlRegexes, List extensions) {
                if (urlRegexes != null) {
                    this.urlRegexes = urlRegexes;
                }
                if (extensions != null) {
                    this.extensions = extensions;
                }
            }

            private List urlRegexes = new ArrayList();
            private List extensions = new ArrayList();
        }

        /**
         * Its url serves as the JavaScript interface name in onCreate and is never loaded.
         */
        public static class TargetUrl implements Serializable {
            public TargetUrl(String url) {
                this.url = url;
            }

            private String url;
        }
    }
}
