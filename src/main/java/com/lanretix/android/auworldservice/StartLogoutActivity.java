/*
 * Asks the user to confirm logout as soon as the screen is created, then hands off. The positive
 * button starts the logout flow for a result, while any other button, or cancelling the dialog,
 * finishes the screen. When the logout activity returns, the main screen starts and this one
 * finishes. Dialog callbacks arrive through isAllowed and handleMessage and are recognised by the
 * dialog tag.
 */
package com.lanretix.android.auworldservice;

import app.analytics.AnalyticsScreen;
import app.base.BaseActivity;

import app.dialog.MessageDialog;
import app.dialog.ValueCallback;

import app.logging.DateFormatUtil;
import app.logging.Logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class StartLogoutActivity extends BaseActivity implements ValueCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_start_logout);

        // 確認ダイアログ表示
        MessageDialog confirmDialog = MessageDialog.createWithResourceIdsDefault(
                this,
                null,
                R.drawable.icon_dialog_caution,
                R.string.migration_massage4,
                R.string.logout_dialog10,
                R.string.logout_dialog2,
                R.string.logout_dialog3,
                null);
        // The tag shown here is what isAllowed compares against to recognise this dialog's
        // buttons.
        confirmDialog.show(this.getSupportFragmentManager(), TAG_CONFIRM_DIALOG);
    }

    @Override
    public void onResume() {
        super.onResume();

        this.sendEvent(AnalyticsScreen.ConfirmAuidLogout);
    }

    @Override
    public boolean isAllowed(String tag, int value) {
        Logger.info("onDialogButtonClicked tag:" + tag + ", whichi:" + value);

        // Callbacks with any other tag do nothing and still return true.
        if (DateFormatUtil.isEqual(TAG_CONFIRM_DIALOG, tag, false)) {
            if (value == DialogInterface.BUTTON_POSITIVE) {
                Logger.info("start logout");
                Intent intent = InitialSettingAuidActivity.createLogoutIntent(this);
                this.startActivityForResult(intent, REQUEST_CODE_LOGOUT);
            } else {
                // The negative button, or any value other than positive, leaves without logging
                // out.
                this.finish();
            }
        }

        // Returns true in every case.
        return true;
    }

    @Override
    public void handleMessage(String tag) {
        Logger.info("onDialogCancelled tag:" + tag);

        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);

        // resultCode and data are not checked, so the main screen opens whether the logout
        // activity reported success or not.
        if (requestCode == REQUEST_CODE_LOGOUT) {
            this.startActivity(MainActivity.createIntent(this));
            this.finish();
        }

        // The base class is called after this handling, so it also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static final String TAG_CONFIRM_DIALOG = "tag_confirm_dialog";
    private static final int REQUEST_CODE_LOGOUT = 1;
}
