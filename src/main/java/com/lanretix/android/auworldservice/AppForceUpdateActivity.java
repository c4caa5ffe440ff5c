/*
 * Shows a blocking prompt to update the app. The update button opens the store page, and "not now"
 * closes the screen with RESULT_OK. Back is swallowed through an empty handleBack after the back
 * callback is registered. Each time the screen resumes outside the Japan network area, it closes
 * itself with RESULT_CANCELED.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.network.NetworkAreaDetector;

import app.analytics.AnalyticsScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AppForceUpdateActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AppForceUpdateActivity.class);
    }

    private void finishWithResult(int result) {
        setResult(result);
        finish();
        // Zero animations make the screen vanish without an exit transition.
        overridePendingTransition(0, 0);
    }

    private void setupButtons() {
        Button btnUpdate = (Button)findViewById(R.id.btn_app_force_update_update);
        // Each button is wired only if the layout contains it, so a layout without one of them
        // still works.
        if (btnUpdate != null) {
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStorePage();
                }
            });
        }

        Button btnNotNow = (Button)findViewById(R.id.btn_app_force_update_notnow);
        if (btnNotNow != null) {
            btnNotNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(RESULT_OK);
                }
            });
        }
    }

    @Override
    protected void handleBack() {
        // no back
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_force_update);

        setupButtons();

        registerBackCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (NetworkAreaDetector.getNetworkArea() != NetworkAreaDetector.NetworkArea.NETWORK_AREA_JAPAN) {
            // finishWithResult does not return early, so the screen event below is still sent in
            // this case.
            finishWithResult(RESULT_CANCELED);
        }

        sendEvent(AnalyticsScreen.ForceAppUpdate);
    }
}
