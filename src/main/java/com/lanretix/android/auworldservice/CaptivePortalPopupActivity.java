/*
 * Opens a URL in an embedded WebView under a toolbar, both passed in the launching intent. The
 * close button finishes with RESULT_OK. The cancel button and back finish with RESULT_CANCELED.
 * All paths use the same slide-out animation. onCreate reads the extras, builds the toolbar,
 * configures the WebView and loads the URL. onResume maps the title resource to an analytics
 * screen.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.analytics.AnalyticsScreen;

import app.logging.AuUtils;
import app.logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

public class CaptivePortalPopupActivity extends BaseActivity {

    /**
     * A string resource ID for the toolbar title; -1 means none was given.
     */
    private int titleId;
    private View cancelButton;
    private String url;
    private WebView webView;

    public static Intent createIntent(Context context, String url, int titleId) {
        Intent intent = new Intent(context, CaptivePortalPopupActivity.class);
        intent.putExtra("key_extra_title_id", titleId);
        intent.putExtra("key_extra_url", url);
        return intent;
    }

    /**
     * Shared by every exit path so the result and the slide animation stay consistent.
     */
    private void finishWithResult(int result) {
        setResult(result);
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
    }

    private void loadUrl(String url) {
        // Does nothing if the view or the URL is missing, so a missing extra leaves a blank page
        // instead of loading.
        if (webView == null) {
            return;
        }

        if (url == null) {
            return;
        }

        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.captive_portal_popup_activity);

        registerBackCallback();

        Intent intent = getIntent();
        if (intent != null) {
            titleId = intent.getIntExtra("key_extra_title_id", -1);
            url = intent.getStringExtra("key_extra_url");
        }

        Toolbar toolbarWidget = (Toolbar) findViewById(R.id.toolbar);
        View toolbar = setupToolbar(toolbarWidget);

        // Without a title ID the toolbar keeps its default text.
        if (titleId != -1) {
            AuUtils.setStyledText(CaptivePortalPopupActivity.this, toolbar, titleId);
        }

        AuUtils.setImageButton(toolbar, R.drawable.common_header_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(RESULT_OK);
            }
        });

        // prepare web view
        webView = (WebView)findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript is turned on for the loaded pages.
        settings.setJavaScriptEnabled(true);
        String userAgent = settings.getUserAgentString();
        Logger.info(userAgent);
        // Appends a fixed suffix to the default user agent; the value is logged before and after
        // the change.
        userAgent += " 9.10.00 WorldDataFlat";
        settings.setUserAgentString(userAgent);
        Logger.info("■UserAgent = " + settings.getUserAgentString());
        // Together these two settings show the page at full width, scaled to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);


        // set web view client
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.info("onPageFinished is called");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.info("onPageFinished is called");
            }
        };
        // The client only logs. Links stay inside this WebView instead of opening an external
        // browser.
        webView.setWebViewClient(webViewClient);

        cancelButton = findViewById(R.id.cancel_button);
        // Wired only when the layout contains a cancel button.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(RESULT_CANCELED);
                }
            });
        }

        // load contents
        loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsScreen trackId = null;
        // Only the two known title resources map to a screen. Any other title, including -1, sends
        // no event.
        switch (titleId) {
            case R.string.common_history_revel_packet :
                trackId = AnalyticsScreen.HistoryAbroadData;
                break;
            case R.string.common_advise_speewlimit :
                trackId = AnalyticsScreen.SpeedLimit;
                break;
        }

        if (trackId != null) {
            sendEvent(trackId);
        }
    }

    @Override
    protected void handleBack() {
        // Back reports RESULT_CANCELED, the same as the cancel button.
        finishWithResult(RESULT_CANCELED);
    }
}
