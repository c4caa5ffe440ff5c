/*
 * Runs the full app reset. onCreate shows a ResetConfirmDialog tagged "tag_confirm_dialog", and
 * the dialog answers through the ValueCallback methods. A positive answer starts the logout screen
 * from InitialSettingAuidActivity with request code 1. When that screen returns, onActivityResult
 * clears cookies, files, the outer database and the other stored data, then opens
 * InitializedActivity and closes this one. Declining or cancelling the dialog only finishes this
 * activity.
 */
package com.lanretix.android.auworldservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.base.BaseActivity;
import app.dialog.ResetConfirmDialog;
import app.dialog.ValueCallback;
import app.logging.DateFormatUtil;
import app.logging.FileUtils;
import app.logging.Logger;
import app.reset.ResetHelper;

import com.lanretix.android.auworldservice.appnotification.AppNotificationManager;
import com.lanretix.android.auworldservice.campaigninfo.CampaignInfoManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.update.UpdateTask;
import com.lanretix.android.auworldservice.util.LinkInfoUtil;

public class InitializationActivity extends BaseActivity implements ValueCallback {

    /**
     * Opens the screen that confirms the reset. The caller finishes this activity right after.
     */
    private void navigateToInitialized() {
        Intent intent = new Intent(this, InitializedActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean isAllowed(String tag, int which) {
        Logger.info("onDialogButtonClicked tag:" + tag + ", whichi:" + which);
        // Only the dialog shown in onCreate is handled, and the tag checked here must match the
        // tag passed to show() there.
        if (DateFormatUtil.isEqual("tag_confirm_dialog", tag, false)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Logger.info("start initialize");
                Intent intent = InitialSettingAuidActivity.createLogoutIntent(this);
                startActivityForResult(intent, 1);
            }
            else {
                finish();
            }

        }
        // Returns true for every tag and button.
        return true;
    }

    @Override
    public void handleMessage(String tag) {
        Logger.info("onDialogCancelled tag:" + tag);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        // Request code 1 is the logout started from isAllowed. The clearing below runs whatever
        // resultCode that screen returns.
        if (requestCode == 1) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            // Each call below clears its own store. The screen moves on to InitializedActivity
            // only after all of them have returned.
            FileUtils.deleteFiles(this);

            ResetHelper resetHelper = new ResetHelper(this);
            resetHelper.reset();

            AuWorldServiceOuterDBManagerHelper.deleteDBFile(this);

            UpdateTask.prepareReserveData(this, true);

            LinkInfoUtil.resetLinkInfo(this);

            CampaignInfoManager.getInstance(this).resetData();

            AppNotificationManager.getInstance(this).clear();

            navigateToInitialized();
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initialization);

        ResetConfirmDialog dialog = ResetConfirmDialog.createResetDialog(this, null);
        dialog.show(getSupportFragmentManager(), "tag_confirm_dialog");
    }

}
