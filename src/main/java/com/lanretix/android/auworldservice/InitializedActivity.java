/*
 * Shows the end-of-reset screen. It sends the CompleteReset analytics screen on each resume, does
 * nothing on back, and offers one button that starts MainActivity again as a restart.
 */
package com.lanretix.android.auworldservice;

import android.os.Bundle;
import android.view.View;

import app.analytics.AnalyticsScreen;
import app.base.BaseActivity;

public class InitializedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Empty, so a back press that reaches here neither finishes nor navigates. The relaunch button
     * is the way out.
     */
    @Override
    protected void handleBack() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.initialized_relaunch_app:
                // createIntent sets FLAG_ACTIVITY_CLEAR_TOP and key_extra_restart=true, so
                // MainActivity's onCreate skips recordStart and the travel insurance refresh.
                startActivity(MainActivity.createIntent(this));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialized);

        findViewById(R.id.initialized_relaunch_app).setOnClickListener(this);

        registerBackCallback();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so returning to this screen sends the event
        // again.
        sendEvent(AnalyticsScreen.CompleteReset);
    }
}
