/*
 * Shows the privacy policy once and records acceptance through ResetHelper. An earlier acceptance
 * closes the screen at once; agreeing stores the flag and closes with a slide animation; declining
 * just closes.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.menu.PrivacyPolicyFragment;

import app.reset.ResetHelper;

import android.os.Bundle;

public class InitialSettingPrivacyPolicyActivity extends BaseActivity implements PrivacyPolicyFragment.AgreeCallback {
    private void acceptAndFinish() {
        new ResetHelper(this).setPrivacyAccepted(true);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override // AgreeCallback
    public void onAgreeChanged(boolean agreed) {
        if (agreed) {
            acceptAndFinish();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_setting_privacy_policy);

        if (new ResetHelper(this).isPrivacyAccepted()) {
            acceptAndFinish();
            return;
        }


        // A restored activity keeps its fragment, so one is added only on first creation.
        if (savedInstanceState == null) {
            replaceFragment(R.id.container, PrivacyPolicyFragment.newInstance(true));
        }
    }
}
