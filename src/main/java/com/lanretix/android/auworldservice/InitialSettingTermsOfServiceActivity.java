/*
 * Shows the terms of service and, once they are accepted, records that through ResetHelper and
 * starts the privacy policy screen. A stored acceptance skips straight there, while declining
 * closes without storing anything.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.menu.TermsWebFragment;

import app.reset.ResetHelper;

import android.content.Intent;
import android.os.Bundle;

public class InitialSettingTermsOfServiceActivity extends BaseActivity implements TermsWebFragment.AgreeListener {
    private void acceptAndFinish() {
        new ResetHelper(this).setTermsAccepted(true);
        finish();
        // Started on both accept paths, including the already-accepted one, so acceptance here
        // always leads on to the privacy policy screen.
        startActivity(new Intent(this, InitialSettingPrivacyPolicyActivity.class));
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onAgree(boolean agreed) {
        if (agreed) {
            acceptAndFinish();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_setting_terms_of_service);
        if (new ResetHelper(this).isTermsAccepted()) {
            acceptAndFinish();
            return;
        }

        if (savedInstanceState == null) {
            // Terms of Service fragment
            replaceFragment(R.id.container, TermsWebFragment.newInstance(true));
        }
    }
}
