/*
 * Runs the data-update sequence and returns an UpdateResult to the caller. On each resume it
 * checks connectivity, can skip the network work outside the Japan area, and then runs
 * UpdateCheckTask. A Success status chains to UpdateDownloadTask, the app-update statuses open a
 * store dialog or a forced-update screen, and failures show a retry dialog. Most paths end in
 * ReservedUpdateTask, whose listener calls notifyResult to stamp the last-updated date, set
 * RESULT_OK and finish; the failure dialogs call notifyResult directly. The single updateTask
 * field holds the current task, and each listener drops callbacks from any task that is no longer
 * in that field.
 */
package com.lanretix.android.auworldservice;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.base.BaseActivity;
import app.dialog.MessageDialog;
import app.dialog.ValueCallback;
import app.logging.DateFormatUtil;
import app.logging.Logger;
import app.network.NetworkAreaDetector;
import app.network.NetworkAreaDetector.NetworkArea;
import app.reset.ResetHelper;
import network.NetworkUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lanretix.android.auworldservice.update.ReservedUpdateTask;
import com.lanretix.android.auworldservice.update.UpdateCheckTask;
import com.lanretix.android.auworldservice.update.UpdateDownloadTask;
import com.lanretix.android.auworldservice.update.UpdateInfo;
import com.lanretix.android.auworldservice.update.UpdateTask;
import com.lanretix.android.auworldservice.update.UpdateResult.UpdateError;

import java.util.Date;

public class UpdateActivity extends BaseActivity implements ValueCallback {

    /**
     * A checkArea of true limits the network update to the Japan area. A showErrorDialog of false
     * makes failures skip their dialogs and go on to the reserved task with Failed.
     */
    public static Intent createIntent(Context context, boolean checkArea, boolean showErrorDialog) {
        Intent result = new Intent(context, UpdateActivity.class);
        result.putExtra(EXTRA_CHECK_AREA, checkArea);
        result.putExtra(EXTRA_SHOW_ERROR_DIALOG, showErrorDialog);
        return result;
    }

    /**
     * notifyResult writes this date, so null means no date has been stored through ResetHelper
     * yet.
     */
    public static boolean isUpdateInfoMissing(Context context) {
        Date lastUpdated = (new ResetHelper(context)).getLastUpdated();
        return lastUpdated == null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_update);

        this.registerBackCallback();

        Intent intent = this.getIntent();
        if (intent != null) {
            // A missing extra keeps the field default: checkArea false, showErrorDialog true.
            this.checkAreaFlag = intent.getBooleanExtra(EXTRA_CHECK_AREA, this.checkAreaFlag);
            this.showErrorDialogFlag = intent.getBooleanExtra(EXTRA_SHOW_ERROR_DIALOG, this.showErrorDialogFlag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. Once a task has been assigned, later calls return early, unless
        // there is no connection.
        this.startUpdate(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);

        if (requestCode == REQUEST_CODE_APP_UPDATE) {
            // A completed forced update closes this activity and those below it in the task
            // without sending a result. Any other result code continues to the reserved step as
            // Unnecessary.
            if (resultCode == Activity.RESULT_OK) {
                this.finishAffinity();
            } else {
                this.updateResult = UpdateResult.Unnecessary;
                this.startUpdateWithReserved();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty, so whatever the base class routes here has no effect while updating.
     */
    @Override
    public void handleBack() {
    }

    @Override
    public boolean isAllowed(String tag, int value) {
        // Unknown tags change nothing and return true.
        boolean result = true;
        if (DateFormatUtil.isEqual(TAG_CONFIRM_UPDATE_APP, tag, false)) {
            result = this.handleContinueDialogResult(value);
        } else if (DateFormatUtil.isEqual(TAG_ERROR_FAILED, tag, false)) {
            result = this.handleFailedDialogResult(value);
        } else if (DateFormatUtil.isEqual(TAG_ERROR_FAILED_NETWORK, tag, false)) {
            result = this.handleNetworkFailedDialogResult(value);
        }

        return result;
    }

    @Override
    public void handleMessage(String tag) {
        // A cancelled dialog counts as its negative button: cancelling the failed dialog ends with
        // Failed, and cancelling the store dialog continues as Unnecessary.
        this.isAllowed(tag, DialogInterface.BUTTON_NEGATIVE);
    }

    private void resetDialogState() {
    }

    private void startUpdate(boolean isCancelExec) {
        // The retry button passes true. It cancels the running task and clears the field, so the
        // in-progress guard below does not block a fresh check.
        if (isCancelExec) {
            UpdateTask task = this.updateTask;
            if (task != null) {
                task.cancelTask();
            }
            this.updateTask = null;
        }

        // Connectivity is checked before the in-progress guard, so with no connection the network
        // popup appears even while a task is set.
        if (!network.NetworkUtils.isNetworkConnected()) {
            this.showFailedNetworkPopup();
        } else {
            // Nothing clears updateTask after a task completes, except the cancel branch above.
            // This guard therefore also stops a finished flow from restarting on later resumes.
            if (this.updateTask != null) {
                Logger.info("alredy update started");
                return;
            }

            NetworkArea area = NetworkAreaDetector.getNetworkArea();
            // With checkAreaFlag false the area is ignored. With it true, any area other than
            // Japan skips the check and the download and goes straight to the reserved task with
            // Unnecessary.
            if (this.checkAreaFlag && area != NetworkArea.NETWORK_AREA_JAPAN) {
                // 国内以外は更新処理をしない.
                Logger.info("skip communicate");
                this.updateResult = UpdateResult.Unnecessary;
                this.startUpdateWithReserved();
            } else {
                this.updateTask = new UpdateCheckTask(this);
                this.updateTask.setListener(new UpdateTask.ResultListener() {
                    @Override
                    public void onResult(UpdateTask task, Object result) {
                        handleCheckResult(task, (UpdateCheckTask.UpdateCheckResult)result);
                    }

                    private void handleCheckResult(UpdateTask task, UpdateCheckTask.UpdateCheckResult result) {
                        // Results from a task that has been replaced, for example one cancelled by
                        // a retry, are compared by identity and ignored.
                        if (updateTask != task) {
                            return;
                        }
                        Logger.info("startUpdate result:" + result);

                        // A null result is treated as a failure that has no error code.
                        if (result == null) {
                            showFailedPopup(null);
                        } else {
                            // The area is read again when the result arrives. NeedUpdateApp in
                            // Japan forces the update, while elsewhere it only offers one that can
                            // be declined.
                            NetworkArea area = NetworkAreaDetector.getNetworkArea();
                            UpdateCheckTask.UpdateCheckResult.ResultStatus status = result.getStatus();
                            Logger.info("startUpdate state:" + area);
                            Logger.info("startUpdate resultResult:" + status);

                            switch (status) {
                                case Success:
                                    continueUpdate(result);
                                    break;
                                case AvailableUpdateApp:
                                    // Declining this optional update continues the flow as
                                    // Unnecessary through handleContinueDialogResult.
                                    showAppUpdatePopup(true);
                                    break;
                                case NeedUpdateApp:
                                    if (area == NetworkArea.NETWORK_AREA_JAPAN) {
                                        showForceAppUpdatePopup();
                                    } else {
                                        showAppUpdatePopup(false);
                                    }
                                    break;
                                case Canceled:
                                    // updateResult is not assigned on this path, so the reserved
                                    // step reports whatever it already held, Failed by default,
                                    // unless the reserved task succeeds.
                                    finishUpdateCanceled();
                                    break;
                                default:
                                    // Every other status shows the failed popup with the task's
                                    // error.
                                    showFailedPopup(result.getError());
                                    break;
                            }
                        }
                    }
                });
                this.updateTask.startTask();
            }
        }
    }

    private void continueUpdate(UpdateCheckTask.UpdateCheckResult checkUpdateInfoTaskResult) {
        Logger.info("continueUpdate checkUpdateInfoTaskResult:" + checkUpdateInfoTaskResult);

        UpdateInfo updateInfo = null;
        String lastModified = null;
        // A null argument is tolerated: the download task then gets null info and a null
        // lastModified.
        if (checkUpdateInfoTaskResult != null) {
            updateInfo = checkUpdateInfoTaskResult.getUpdateInfo();
            lastModified = checkUpdateInfoTaskResult.getLastModified();
        }
        // Replacing the shared field makes the check listener's identity guard ignore any later
        // check callbacks.
        this.updateTask = new UpdateDownloadTask(this, updateInfo, lastModified);
        this.updateTask.setListener(new UpdateTask.ResultListener() {
            @Override
            public void onResult(UpdateTask task, Object result) {
                handleDownloadResult(task, (UpdateDownloadTask.UpdateDownloadResult)result);
            }

            private void handleDownloadResult(UpdateTask task, UpdateDownloadTask.UpdateDownloadResult result) {
                if (updateTask != task) {
                    return;
                }
                Logger.info("continueUpdate result:" + result);

                if (result == null) {
                    showFailedPopup(null);
                } else {
                    UpdateDownloadTask.UpdateDownloadResult.ResultCode resultCode = result.getResultCode();
                    Logger.info("continueUpdate resultResult:" + resultCode);

                    // Unnecessary and Success both go on to the reserved task. Updated is reported
                    // if either the download or the reserved step succeeds.
                    switch (resultCode) {
                        case Unnecessary:
                            updateResult = UpdateResult.Unnecessary;
                            startUpdateWithReserved();
                            break;
                        case Success:
                            updateResult = UpdateResult.Updated;
                            startUpdateWithReserved();
                            break;
                        case Canceled:
                            // Canceled is reported unless the reserved task then returns Success,
                            // which overwrites it with Updated.
                            updateResult = UpdateResult.Canceled;
                            finishUpdateCanceled();
                            break;
                        default:
                            showFailedPopup(result.getError());
                            break;
                    }
                }
            }
        });
        this.updateTask.startTask();
    }

    private void finishUpdateCanceled() {
        // Leaves updateResult as it is, so callers that need a specific outcome assign it first.
        this.startUpdateWithReserved();
    }

    private void showForceAppUpdatePopup() {
        Logger.info("showForceAppUpdatePopup");

        this.resetDialogState();

        Intent intent = AppForceUpdateActivity.createIntent(this);
        // The forced-update outcome comes back in onActivityResult under REQUEST_CODE_APP_UPDATE.
        this.startActivityForResult(intent, REQUEST_CODE_APP_UPDATE);
    }

    /**
     * Positive calls openStorePage and returns false. Any other button skips the app update and
     * continues as Unnecessary.
     */
    private boolean handleContinueDialogResult(int value) {
        boolean result = true;
        if (value == DialogInterface.BUTTON_POSITIVE) {
            openStorePage();

            // Nothing here advances the flow after the store page opens: no result is sent and
            // updateResult is unchanged.
            result = false;
        } else {
            this.updateResult = UpdateResult.Unnecessary;
            this.startUpdateWithReserved();
        }
        return result;
    }

    private boolean handleFailedDialogResult(int value) {
        boolean result = true;
        // Positive restarts the whole sequence from the check. Negative is tracked and then falls
        // through. Any other value records Failed and finishes without running the reserved task.
        switch (value) {
            case DialogInterface.BUTTON_POSITIVE:
                this.trackEvent(AnalyticsEvent.ErrorUpdateData_UpdateYes);
                this.startUpdate(true);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                this.trackEvent(AnalyticsEvent.ErrorUpdateData_UpdateNo);
                // fall through
            default:
                this.updateResult = UpdateResult.Failed;
                this.notifyResult(this.updateResult);
                break;
        }
        return result;
    }

    private boolean handleNetworkFailedDialogResult(int value) {
        boolean result = true;
        // The network dialog has a single button, so any value ends the activity with Failed and
        // no retry.
        this.updateResult = UpdateResult.Failed;
        this.notifyResult(this.updateResult);
        return result;
    }

    private void showFailedPopup(final UpdateError error) {
        Logger.info("showFailedPopup error:" + error);

        this.resetDialogState();

        // With dialogs disabled, a failure still runs the reserved task, which reports Failed
        // unless it succeeds itself.
        if (this.showErrorDialogFlag) {
            this.postToHandler(new Runnable()
            {
                @Override
                public void run() {
                    Logger.info("showFailedPopup runOnResumed error:" + String.valueOf(error));

                    // error is null when the task returned no result
                    final String message = UpdateActivity.this.getString(
                            R.string.common_dialog_02,
                            error != null ? error.getErrorCode() : null);
                    MessageDialog dialog = MessageDialog.createWithMessageResources(
                            UpdateActivity.this,
                            null,
                            R.drawable.icon_dialog_caution,
                            R.string.common_dialog_01,
                            message,
                            R.string.common_dialog_yes,
                            R.string.common_dialog_no,
                            AnalyticsScreen.ErrorUpdateData);
                    // This tag routes the button presses to handleFailedDialogResult.
                    dialog.show(UpdateActivity.this.getSupportFragmentManager(), TAG_ERROR_FAILED);
                }
            });
        } else {
            this.updateResult = UpdateResult.Failed;
            this.startUpdateWithReserved();
        }
    }

    private void showFailedNetworkPopup() {
        Logger.info("showFailedNetworkPopup");

        this.resetDialogState();

        if (this.showErrorDialogFlag) {
            MessageDialog dialog = MessageDialog.createWithResourceIdsDefault(
                    this,
                    null,
                    R.drawable.icon_dialog_caution,
                    R.string.common_dialog_03,
                    R.string.common_dialog_option_01,
                    R.string.common_dialog_ok,
                    -1,
                    AnalyticsScreen.ErrorNetwork);
            // This tag routes the button presses to handleNetworkFailedDialogResult.
            dialog.show(this.getSupportFragmentManager(), TAG_ERROR_FAILED_NETWORK);
        } else {
            this.updateResult = UpdateResult.Failed;
            this.startUpdateWithReserved();
        }
    }

    private void showAppUpdatePopup(final boolean isContinueUpdate) {
        Logger.info("showAppUpdatePopup continueUpdate:" + isContinueUpdate);

        this.postToHandler(new Runnable()
        {
            @Override
            public void run() {
                Logger.info("showAppUpdatePopup runOnResumed continueUpdate:" + isContinueUpdate);

                MessageDialog dialog = MessageDialog.createWithResourceIdsDefault(
                        UpdateActivity.this,
                        null,
                        R.drawable.icon_dialog_caution,
                        R.string.common_dialog_06,
                        R.string.common_dialog_option_05,
                        R.string.common_dialog_yes2,
                        R.string.common_dialog_no2,
                        AnalyticsScreen.SelectAppUpdate);
                // This tag routes the button presses to handleContinueDialogResult.
                dialog.show(UpdateActivity.this.getSupportFragmentManager(), TAG_CONFIRM_UPDATE_APP);
            }
        });
    }

    /**
     * Stamps the current date first, for every outcome including Failed. After the first call,
     * isUpdateInfoMissing returns false whether or not data was updated.
     */
    private void notifyResult(UpdateResult notifyResult) {
        Logger.info("notifyResult notifyResult:" + notifyResult);

        (new ResetHelper(this.getApplicationContext())).setLastUpdated(new Date());
        Intent result = new Intent();
        // The enum travels as a Serializable extra under the same key that carried the incoming
        // boolean. The result code is RESULT_OK for every outcome, so only this extra tells them
        // apart.
        result.putExtra(EXTRA_SHOW_ERROR_DIALOG, notifyResult);
        this.setResult(Activity.RESULT_OK, result);
        this.finish();
        // Passing zeros removes the transition animation when this screen closes.
        this.overridePendingTransition(0, 0);
    }

    private void startUpdateWithReserved() {
        Logger.info("startUpdateWithReserved");

        // Replacing updateTask silences the earlier check or download listeners through their
        // identity guards.
        this.updateTask = new ReservedUpdateTask(this);
        this.updateTask.setListener(new UpdateTask.ResultListener() {
            @Override
            public void onResult(UpdateTask task, Object result) {
                handleReservedResult(task, (ReservedUpdateTask.ReservedResult)result);
            }

            private void handleReservedResult(UpdateTask task, ReservedUpdateTask.ReservedResult result) {
                if (updateTask != task) {
                    return;
                }
                if (result != null) {
                    ReservedUpdateTask.ReservedResult.ReservedUpdateStatus status = result.getStatus();
                    // Only Success upgrades the result to Updated; other statuses keep the earlier
                    // value. For example, an area skip that set Unnecessary followed by a reserved
                    // Success reports Updated, while a reserved failure still reports Unnecessary.
                    switch (status) {
                        case Success:
                            updateResult = UpdateResult.Updated;
                            break;
                        default:
                            break;
                    }
                }
                // Called even for a null result, so the flow finishes whenever the current
                // reserved task reports.
                notifyResult(updateResult);
            }
        });
        this.updateTask.startTask();
    }

    private static final String EXTRA_CHECK_AREA = "key_extra_check_area";
    private static final String EXTRA_SHOW_ERROR_DIALOG = "key_extra_show_error_dialog";
    private static final String TAG_CONFIRM_UPDATE_APP = "tag_confirm_update_app";
    private static final String TAG_ERROR_FAILED = "tag_error_failed";
    private static final String TAG_ERROR_FAILED_NETWORK = "tag_error_failed_network";
    private static final int REQUEST_CODE_APP_UPDATE = 1;

    /**
     * These defaults apply when the launch intent lacks the extras.
     */
    private boolean checkAreaFlag = false;
    private boolean showErrorDialogFlag = true;
    /**
     * Holds the one active task, and the listeners compare against it to drop stale results.
     */
    private UpdateTask updateTask = null;
    /**
     * Starts as Failed, and paths that never assign it, such as a cancelled check, report this
     * value.
     */
    private UpdateResult updateResult = UpdateResult.Failed;

    /**
     * The outcome handed back to the caller in the result intent.
     */
    public enum UpdateResult {
        Unnecessary,
        Updated,
        Failed,
        Canceled,
    }
}
