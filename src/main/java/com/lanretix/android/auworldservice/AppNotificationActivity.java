/*
 * Shows notification details in one of two modes. An intent with a notification ID shows that
 * single notification, and the content action then finishes with RESULT_OK. Without an ID, the
 * activity loads the currently valid notifications sorted by start date and shows the first. Each
 * content action then replaces the fragment with the next one, and the activity finishes after the
 * last. The mode and the contents list are shared state set in onCreate and read by the navigation
 * methods.
 */
package com.lanretix.android.auworldservice;

import app.logging.Logger;

import app.base.BaseActivity;

import app.menu.NotificationDetailFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanretix.android.auworldservice.appnotification.AppNotificationInfo;
import com.lanretix.android.auworldservice.appnotification.AppNotificationManager;

import java.util.Date;
import java.util.List;

public class AppNotificationActivity extends BaseActivity implements NotificationDetailFragment.OnNotificationActionListener {

    private enum DisplayMode {
        All,
        InList
    }

    /**
     * InList means a single notification opened by ID; All means stepping through every current
     * notification.
     */
    private DisplayMode displayMode = DisplayMode.InList;
    /**
     * Only filled in All mode, and may stay null if no notification info is available.
     */
    private List<AppNotificationInfo.Content> contents;

    public static Intent createIntentWithId(Context context, int notificationID) {
        Intent intent = new Intent(context, AppNotificationActivity.class);
        intent.putExtra("key_extra_notificationid", notificationID);
        // SINGLE_TOP reuses an instance already on top. Such an intent reaches onNewIntent instead
        // of onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AppNotificationActivity.class);
    }

    private void finishWithResultOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Uses replace without a back stack entry, so back never returns to an earlier detail. Both
     * flags passed are true only in All mode.
     */
    private void showDetailFragment(int notificationID) {
        // do not add to back stack
        NotificationDetailFragment fragment = NotificationDetailFragment.newInstance(
                notificationID,
                (displayMode != DisplayMode.InList),
                (displayMode != DisplayMode.InList)
        );
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, NotificationDetailFragment.class.getSimpleName())
                .commit();
    }

    private AppNotificationInfo.Content findNextContent(List<AppNotificationInfo.Content> contents, int nCurrentAppNotificationID){
        AppNotificationInfo.Content nextContent = null;

        if (this.contents != null) {
            // Returns the entry right after the one with the matching ID, and null when the ID is
            // missing or is the last entry. Null entries are skipped. Example: IDs [5, 8, 3] with
            // current 8 give 3; current 3 gives null.
            for (int i = 0; i < this.contents.size(); i++) {
                AppNotificationInfo.Content content = this.contents.get(i);
                if (content != null) {
                    if (nCurrentAppNotificationID == content.getAppNotificationId()) {
                        int nextIndex = i + 1;
                        if (nextIndex < this.contents.size()) {
                            nextContent = this.contents.get(nextIndex);
                            break;
                        }
                    }
                }
            }
        }

        return nextContent;
    }

    private void showContentAfter(int nCurrentAppNotificationID){
        AppNotificationInfo.Content nextContent = null;
        if (contents != null && contents.size() > 0) {

            // -1 is the "no current notification" value used by onCreate.
            if(nCurrentAppNotificationID == -1){
                // 現在のコンテンツID がない場合は先頭のコンテンツを設定する
                nextContent = this.contents.get(0);
            }else{
                // 現在のコンテンツIDの次を検索
                nextContent = findNextContent(this.contents, nCurrentAppNotificationID);
            }

        }
        if (nextContent == null) {
            // Runs both for an empty or null list and after the last notification, so the activity
            // closes when nothing is left.
            finishWithResultOk();
        } else {
            int notificationID = nextContent.getAppNotificationId();
            showDetailFragment(notificationID);
        }
    }

    @Override
    public void onContentAction(int currentAppNotificationId) {
        if (displayMode == DisplayMode.InList) {
            finishWithResultOk();
        } else {
            // show next after current
            showContentAfter(currentAppNotificationId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_notification_activity);

        // After recreation the restored fragment is kept, and show-all mode takes its list again.
        if (savedInstanceState == null) {

            // -1 marks "no ID given" and selects All mode.
            int notificationId = -1;
            Intent intent = getIntent();
            if(intent != null){
                notificationId = intent.getIntExtra("key_extra_notificationid", -1);
            }

            if (notificationId != -1) {
                // display in list
                showDetailFragment(notificationId);
            } else {
                // display all
                displayMode = DisplayMode.All;

                // get contents
                AppNotificationInfo appNotificationInfo = AppNotificationManager.getInstance(this).getInfo();
                if (appNotificationInfo != null) {

                    // The passed Date is the current time; the list is then sorted by start date,
                    // so the walk runs in start order.
                    contents = appNotificationInfo.getAppNotificationContents(this, new Date(), true, true);
                    // sort
                    contents = AppNotificationInfo.sortContentListByStartDate(contents);
                }

                showContentAfter(-1);
            }

        } else if (getIntent().getIntExtra("key_extra_notificationid", -1) == -1) {
            // On recreation, this rebuilds the mode and the list for All mode so the next action
            // keeps walking, without showing the first item again.
            displayMode = DisplayMode.All;
            AppNotificationInfo appNotificationInfo = AppNotificationManager.getInstance(this).getInfo();
            if (appNotificationInfo != null) {
                contents = AppNotificationInfo.sortContentListByStartDate(
                        appNotificationInfo.getAppNotificationContents(this, new Date(), true, true));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is only logged. getIntent() still returns the original one and the shown
        // fragment does not change.
        Logger.info("onNewIntent intent:" + intent);
        super.onNewIntent(intent);
    }
}
