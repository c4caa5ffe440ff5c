/*
 * Hosts the detailed initial setting fragment in a plain container layout. The fragment is added
 * only on first creation, and each finish slides out.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.menu.InitialDetailSettingFragment;

import android.os.Bundle;

public class InitialSetting1_4Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_notification_activity);

        if (savedInstanceState == null) {
            replaceFragment(R.id.fragment_container, new InitialDetailSettingFragment());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit transition for every finish path.
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
    }
}
