/*
 * Hosts the data roaming setting fragment during initial setup. Any activity result, whatever its
 * request or result code, moves on to the 1_9 setup step with this screen's extras copied into the
 * new intent. This activity then finishes, so it does not stay on the back stack.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.menu.DataRoamingSettingFragment;

import android.content.Intent;
import android.os.Bundle;

public class InitialSetting1_15Activity extends BaseActivity {

    public void startInitialSetting1_9() {
        Intent intent = new Intent(this, InitialSetting1_9Activity.class);
        // The extras are copied before start so that state from earlier steps carries on to the
        // next screen.
        copyIntentExtras(intent);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        startInitialSetting1_9();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_notification_activity);

        // On recreation the fragment manager restores the fragment, so it is only added on first
        // creation.
        if (savedInstanceState == null) {
            replaceFragment(R.id.fragment_container, new DataRoamingSettingFragment());
        }
    }
}
