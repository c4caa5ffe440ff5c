/*
 * Shows the setup-complete fragment and, when started as a login operation, hands control back on
 * exit: finish starts the back intent carried in the extras, marked with a login result of 1,
 * before closing.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.menu.InitialCompleteFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class InitialSetting1_9Activity extends BaseActivity {

    /**
     * True only when the login-operation type extra is present and equals
     * LOGIN_OPERATION_TYPE_LOGIN_IN; a missing intent or extra gives false.
     */
    public boolean isLoginOperation() {
        Intent intent = getIntent();
        return intent != null &&
                intent.hasExtra(InitialSettingAuidActivity.KEY_LOGIN_OPERATION_TYPE) &&
                intent.getIntExtra(InitialSettingAuidActivity.KEY_LOGIN_OPERATION_TYPE, 0) == InitialSettingAuidActivity.LOGIN_OPERATION_TYPE_LOGIN_IN;
    }

    @Override
    public void finish() {
        if (isLoginOperation()) {
            Intent intent = getIntent();
            final Intent backIntent = intent.getParcelableExtra(InitialSettingAuidActivity.KEY_BACK_INTENT);
            if (backIntent != null) {
                backIntent.putExtra(InitialSettingAuidActivity.KEY_LOGIN_OPERATION_RESULT, 1);
                startActivity(backIntent);
            }
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_setting_terminfo_dialog);
        // On restore the fragment manager brings back the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            final Fragment dialog = new InitialCompleteFragment();
            replaceFragment(R.id.container, dialog);
        }
    }
}
