/*
 * Hosts the request fragment for this setup step. It is added only on first creation, so a
 * recreated activity keeps the restored one.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.menu.DcopRequestFragment;

import android.os.Bundle;

public class InitialSetting1_5Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_notification_activity);

        if (savedInstanceState == null) {
            replaceFragment(R.id.fragment_container, new DcopRequestFragment());
        }
    }

}
