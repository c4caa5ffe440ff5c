/*
 * Shows a static screen: it inflates a layout, fills the toolbar header with a title string and a
 * back icon whose click finishes the activity, and reports an analytics screen event on every
 * resume. Callers get the launch intent from createIntent, and finish plays the shared open/close
 * transition pair.
 */
package com.lanretix.android.auworldservice;

import app.analytics.AnalyticsScreen;
import app.base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lanretix.android.auworldservice.application.AuWorldService;

public class ReserveDelayedArrivalActivity extends BaseActivity {
    
    /**
     * Builds an explicit intent with no extras, because this screen reads none.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ReserveDelayedArrivalActivity.class);
    }

    @Override
    public void finish() {
        super.finish();

        // The transition is set right after super.finish so that the exit uses the shared
        // animation pair instead of the system default.
        this.overridePendingTransition(R.anim.common_activity_open, R.anim.common_activity_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_reserve_item_delayed_arrival);

        // setupToolbar returns the header view that bindHeaderViews fills in, so setContentView
        // must run first for the toolbar id to resolve.
        View header = setupToolbar((Toolbar) this.findViewById(R.id.id_toolbar));
        this.bindHeaderViews(
                header,
                this.getString(R.string.reportresult_title_04_02),
                null,
                AuWorldService.getAppDrawable(R.drawable.common_ic_header_back),
                new View.OnClickListener() { @Override public void onClick(View v) { finish(); } },
                null,
                null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on each resume, so returning to this screen from another one counts again.
        this.sendEvent(AnalyticsScreen.AboutDelayArrival);
    }
}
