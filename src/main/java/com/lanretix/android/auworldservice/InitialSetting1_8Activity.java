/*
 * Hosts the initial data roaming setting fragment for this setup step. It is added only on first
 * creation; after recreation the fragment manager restores it.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.menu.InitialDataRoamingSettingFragment;

import android.os.Bundle;

/**
 * Initial_1_8 画面.
 */
public class InitialSetting1_8Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_notification_activity);

        if (savedInstanceState == null) {
            replaceFragment(R.id.fragment_container, new InitialDataRoamingSettingFragment());
        }
    }

}
