/*
 * Hosts CheckSettingsFragment and closes with the anim_close pair. If it is started with a login
 * operation result of 1, it closes at once.
 */
package com.lanretix.android.auworldservice;

import android.content.Intent;
import android.os.Bundle;

import app.base.BaseActivity;
import app.menu.CheckSettingsFragment;

public class MenuCheckSettingsActivity extends BaseActivity {
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_close_start, R.anim.anim_close_end);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        Intent intent = getIntent();
        // All three checks must pass: an intent, the KEY_LOGIN_OPERATION_RESULT extra, and a value
        // of 1. For example, a value of 0 or a missing extra falls through to showing the fragment
        // on a fresh start.
        if ((intent != null)
                && intent.hasExtra(InitialSettingAuidActivity.KEY_LOGIN_OPERATION_RESULT)
                && (intent.getIntExtra(InitialSettingAuidActivity.KEY_LOGIN_OPERATION_RESULT, 0) == 1)) {

            // No fragment is added in this case, so the screen closes without showing content.
            finish();
        }
        else if (savedInstanceState == null) {
            replaceFragment(R.id.container, new CheckSettingsFragment());
        }
    }
}
