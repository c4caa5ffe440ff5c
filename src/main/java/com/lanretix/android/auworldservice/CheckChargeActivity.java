/*
 * Shows a charge-check screen with a closable header and a button that logs an analytics event and
 * opens the billing inquiry page in a browser. Each resume records the screen view. Every finish,
 * including the header close, slides out through the overridden finish().
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.lanretix.android.auworldservice.application.AuWorldService;

public class CheckChargeActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CheckChargeActivity.class);
    }

    @Override
    public void finish() {
        super.finish();
        // Placed right after super.finish() so each exit uses the slide-out pair.
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_charge_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View toolbarContainer = setupToolbar(toolbar);

        // The nulls leave the subtitle and the second header action empty; only the close icon is
        // active.
        bindHeaderViews(
                toolbarContainer,
                getString(R.string.common_header_title_check_charge),
                null,
                AuWorldService.getAppDrawable(R.drawable.common_header_close),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                },
                null,
                null
        );

        Button btnShow = (Button)findViewById(R.id.confirm_usage_show_button);
        // Wired only when the layout has the button.
        if (btnShow != null) {
            btnShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged before the URL opens, so it is recorded even if opening
                    // the page fails.
                    trackEvent(AnalyticsEvent.ConfirmCharge_CheckCharge);
                    openUrl("https://my.portal.example/seikyu/syoukai?agdt=2");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so returning from the browser records another screen view.
        sendEvent(AnalyticsScreen.ConfirmCharge);
    }
}
