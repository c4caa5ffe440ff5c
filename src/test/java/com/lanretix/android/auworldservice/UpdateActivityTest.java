/*
 * Checks the data update against a local update server whose files each test may edit. setUp
 * resets the process-wide stores, starts the server, and sets its URL property and the 44050
 * operator; tearDown clears the property and closes the server. UpdateActivity is built either
 * from the first start's intent or from menuIntent. finish waits for it through
 * StandInUpdate.awaitFinishing and reads the UpdateResult it returns. Tables are checked with
 * count and with the versions from AuWorldServiceOuterDBManagerHelper. edit changes a served file
 * and moves its modification time forward, and the timed loops idle the main looper until a
 * dialog, screen or result appears, failing after 20 s.
 */
package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanretix.android.auworldservice.appnotification.AppNotificationManager;
import com.lanretix.android.auworldservice.campaigninfo.CampaignInfoManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.DataType;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.update.ReservedUpdateTask;
import com.lanretix.android.auworldservice.update.UpdateCheckTask;
import com.lanretix.android.auworldservice.update.UpdateTask;
import com.lanretix.android.auworldservice.util.LinkInfoUtil;

import app.reset.ResetHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.host.AppHost;
import stubs.update.UpdateServer;

/**
 * The data update against the update stand-in on 127.0.0.1: from the start chain (first start: area
 * check, no error dialogs), from the menu, and UpdateActivity started as the menu starts it (no area
 * check, error dialogs).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    /**
     * A new server on a free port is used for each test and closed in tearDown.
     */
    private UpdateServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The app keeps these for the process; each test has a fresh data folder.
        StandInUpdate.resetStores();
        server = UpdateServer.start(0);
        System.setProperty(StandInUpdate.URL_PROPERTY, server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        // A domestic network, where the first start's update contacts the server.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperator("44050");
    }

    @After
    public void tearDown() {
        System.clearProperty(StandInUpdate.URL_PROPERTY);
        server.close();
    }

    /** A check cancelled as it ends reports once, as cancelled. */
    @Test
    public void aCancelledCheckReportsOnce() {
        List<Object> results = new ArrayList<>();
        // The listener records every result, so a second report would show up as a size of 2.
        UpdateCheckTask check = new UpdateCheckTask(context);
        check.setListener((task, result) -> results.add(result));
        // The check runs here; its result waits on the main looper while the task is cancelled.
        check.executeOnExecutor(Runnable::run, new Void[0]);
        // The task is cancelled after its work ran but before the main looper delivers the result.
        // The one result seen must say Canceled, not Success.
        check.cancelTask();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(UpdateCheckTask.UpdateCheckResult.ResultStatus.Canceled,
                ((UpdateCheckTask.UpdateCheckResult) results.get(0)).getStatus());
    }

    @Test
    public void firstStartUpdateFillsTheTablesAndTheAppMovesOn() throws Exception {
        // Both consents are marked so MainActivity's chain does not stop at the terms. Before the
        // update, the app must find its update info missing.
        ResetHelper store = new ResetHelper(context);
        store.setTermsAccepted(true);
        store.setPrivacyAccepted(true);
        assertTrue(UpdateActivity.isUpdateInfoMissing(context));

        AppHost host = new AppHost();
        Activity top = host.launch(MainActivity.class);
        // Settles until the top screen is neither UpdateActivity nor null, for at most 20 s.
        for (long end = System.currentTimeMillis() + 20000; top instanceof UpdateActivity || top == null; top = host.settle()) {
            assertTrue("update did not finish", System.currentTimeMillis() < end);
        }
        // Past the update the chain shows the notices it brought.
        assertTrue(String.valueOf(top), top instanceof AppNotificationActivity);

        // The counts come from the server's unedited files: 7 area rows, 4 region rows and 4
        // search rows, with region data at version 1.
        assertEquals(7, count(DataType.AreaInfo));
        assertEquals(4, count(DataType.CountryRegionInfo));
        assertEquals(4, count(DataType.CountrySearchInfo));
        assertEquals(1, AuWorldServiceOuterDBManagerHelper.getDataVersion(DataType.CountryRegionInfo));
        assertEquals("アメリカ合衆国", AuWorldServiceOuterDBManagerHelper.getCountryRegionNameForSearch(236));
        // The reserved carrier file (start date in the past) is applied in the same run.
        assertEquals(2, AuWorldServiceOuterDBManagerHelper.getDataVersion(DataType.CarrierInfo));
        // Six carrier rows are present, against the five that the current file alone gives in the
        // reserved-file test below.
        assertEquals(6, count(DataType.CarrierInfo));
        // Link info, campaign and notices came with it.
        assertEquals(2, LinkInfoUtil.getLinkInfoVersion());
        assertEquals(2, CampaignInfoManager.getInstance(context).getVersion());
        assertEquals(1, AppNotificationManager.getInstance(context).getVersion());
        // Once the tables are filled, the update info is no longer missing.
        assertFalse(UpdateActivity.isUpdateInfoMissing(context));
    }

    @Test
    public void menuUpdateReportsNoUpdateUntilAFileChanges() throws Exception {
        // A first menu update brings in every file, so the later runs compare against what is now
        // stored.
        assertEquals(UpdateActivity.UpdateResult.Updated, finish(start(menuIntent())));
        AppHost host = new AppHost();
        Activity menu = host.launch(MenuSettingsActivity.class);

        // Nothing changed on the server: the check is answered 304 and no table is touched.
        assertEquals(context.getString(R.string.message_title_update_not_necessary), updateFromMenu(host, menu));
        // A check run directly also succeeds, but carries no update info.
        UpdateCheckTask.UpdateCheckResult check = (UpdateCheckTask.UpdateCheckResult) runTask(new UpdateCheckTask(context));
        assertEquals(UpdateCheckTask.UpdateCheckResult.ResultStatus.Success, check.getStatus());
        assertNull(check.getUpdateInfo());
        assertEquals(7, count(DataType.AreaInfo));
        // Area data stays at version 1 with its 7 rows.
        assertEquals(1, AuWorldServiceOuterDBManagerHelper.getDataVersion(DataType.AreaInfo));

        // The area file comes in a new version.
        edit("db_current/db_current_area/db_current_area.json", "\"version\": 1", "\"version\": 2", "\"アジア\"", "\"東アジア\"");
        edit("update/android/update_android.json", "\"area_info\": {\n      \"current_version\": 1", "\"area_info\": {\n      \"current_version\": 2");

        assertEquals(context.getString(R.string.message_title_update_completed), updateFromMenu(host, menu));
        assertEquals(2, AuWorldServiceOuterDBManagerHelper.getDataVersion(DataType.AreaInfo));
        // Area 1's name is read straight from the table, so the new file's contents, and not only
        // its version, must have been stored.
        Cursor cursor = new AuWorldServiceOuterDBManager(context).query(
                DataType.AreaInfo.getTableInfo(), null, "area_id = ?", new String[]{"1"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("東アジア", cursor.getString(cursor.getColumnIndex("area_name")));
        cursor.close();
    }

    @Test
    public void failedFileShowsItsErrorCode() throws Exception {
        // With the current carrier file deleted from the server's data folder, it can no longer be
        // fetched.
        assertTrue(new File(server.getDataDir(), "db_current/db_current_carrier/db_current_carrier.json").delete());

        UpdateActivity activity = start(menuIntent());
        // Idles for up to 20 s until the dialog tagged tag_error_failed is shown.
        DialogFragment dialog = null;
        for (long end = System.currentTimeMillis() + 20000; dialog == null; Thread.sleep(10)) {
            assertTrue("no error dialog", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_error_failed");
        }
        // 3 = the current carrier file, A = it could not be fetched.
        String message = ((TextView) dialog.getDialog().findViewById(R.id.txt_message)).getText().toString();
        assertTrue(message, message.contains("3A"));
        // Nothing is applied from a run with a failed file.
        assertEquals(0, AuWorldServiceOuterDBManagerHelper.getDataVersion(DataType.AreaInfo));

        // The negative button closes the dialog, and the activity then reports
        // UpdateResult.Failed.
        dialog.getDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertEquals(UpdateActivity.UpdateResult.Failed, finish(activity));
    }

    @Test
    public void reservedFileIsAppliedOnceItsStartDateHasPassed() throws Exception {
        // The reserved carrier file gets a start date 5 s ahead, written in the same pattern as
        // the value it replaces.
        Date start = new Date(System.currentTimeMillis() + 5000);
        edit("db_reserved/db_reserved_carrier/db_reserved_carrier.json", "2024/04/01 00:00:00 +0900",
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US).format(start));

        // Run with the first start's intent, the update still reports Updated.
        assertEquals(UpdateActivity.UpdateResult.Updated, finish(start(UpdateActivity.createIntent(context, true, false))));
        // Kept for later: the table still has the current version.
        assertEquals(1, AuWorldServiceOuterDBManagerHelper.getDataVersion(DataType.CarrierInfo));
        assertEquals(5, count(DataType.CarrierInfo));
        // The reserved version, 2, is held apart from the table's version.
        assertEquals(2, ReservedUpdateTask.getReservedDataVersion(context, DataType.CarrierInfo));

        // Waits until a second past the start date, so the next run finds that date already
        // passed.
        while (System.currentTimeMillis() <= start.getTime() + 1000) {
            Thread.sleep(100);
        }
        assertEquals(UpdateActivity.UpdateResult.Updated, finish(start(menuIntent())));
        assertEquals(2, AuWorldServiceOuterDBManagerHelper.getDataVersion(DataType.CarrierInfo));
        assertEquals(6, count(DataType.CarrierInfo));
        // After it is applied, the reserved version reads back as -1.
        assertEquals(-1, ReservedUpdateTask.getReservedDataVersion(context, DataType.CarrierInfo));
    }

    @Test
    public void requiredAppVersionOpensTheForcedUpdateScreen() throws Exception {
        // Raising last_available_version from 9.10.00 to 9.11.00 is the only change that turns
        // this run into a forced update.
        edit("update/android/update_android.json", "\"last_available_version\": \"9.10.00\"", "\"last_available_version\": \"9.11.00\"");

        UpdateActivity activity = start(menuIntent());
        Intent next = null;
        // Idles until UpdateActivity starts a screen, within 20 s.
        for (long end = System.currentTimeMillis() + 20000; next == null; Thread.sleep(10)) {
            assertTrue("no forced update screen", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(AppForceUpdateActivity.class.getName(), next.getComponent().getClassName());

        AppForceUpdateActivity force = Robolectric.buildActivity(AppForceUpdateActivity.class, next).setup().get();
        // Not now finishes the forced update screen. Its result code is passed back to
        // UpdateActivity, which must then finish as well.
        force.findViewById(R.id.btn_app_force_update_notnow).performClick();
        assertTrue(force.isFinishing());
        // Without the update the app does not go on.
        shadowOf(activity).receiveResult(next, shadowOf(force).getResultCode(), null);
        assertTrue(activity.isFinishing());
    }

    /** The menu's data update; returns the title of the dialog the menu shows for its result. */
    private String updateFromMenu(AppHost host, Activity menu) {
        // Remembers the latest dialog so the loop can tell when a new one appears.
        Dialog shown = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.menu_section_1_item_1).performClick();
        // Settles until the menu is back on top and a dialog other than the remembered one is the
        // latest, for up to 20 s.
        for (long end = System.currentTimeMillis() + 20000; host.settle() != menu || ShadowDialog.getLatestDialog() == shown; ) {
            assertTrue("no result from the update", System.currentTimeMillis() < end);
        }
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString();
    }

    private Intent menuIntent() {
        return UpdateActivity.createIntent(context, false, true);
    }

    private UpdateActivity start(Intent intent) {
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    /** Waits for the activity to close and returns the result it reports. */
    private UpdateActivity.UpdateResult finish(UpdateActivity activity) throws InterruptedException {
        // Requires RESULT_OK, then reads the UpdateResult under key_extra_show_error_dialog; a
        // missing extra gives null.
        StandInUpdate.awaitFinishing(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (UpdateActivity.UpdateResult) shadowOf(activity).getResultIntent()
                .getSerializableExtra("key_extra_show_error_dialog");
    }

    private Object runTask(UpdateTask task) throws InterruptedException {
        // A one-element array holds the result so the anonymous listener can set it. The loop
        // treats null as not yet reported.
        final Object[] result = new Object[1];
        task.setListener(new UpdateTask.ResultListener() {
            @Override
            public void onResult(UpdateTask t, Object r) {
                result[0] = r;
            }
        });
        // After the start, the main looper is idled every 10 ms so that a result posted there is
        // delivered, failing after 20 s.
        task.startTask();
        for (long end = System.currentTimeMillis() + 20000; result[0] == null; Thread.sleep(10)) {
            assertTrue("task did not finish", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private int count(DataType type) {
        // Counts every row of the type's table with no selection, closing the cursor before
        // returning.
        Cursor cursor = new AuWorldServiceOuterDBManager(context).query(type.getTableInfo(), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Replaces text in a served file and dates it after the Last-Modified the app holds. */
    private void edit(String path, String... replacements) throws Exception {
        File file = new File(server.getDataDir(), path);
        // Files are read and written as UTF-8, which the Japanese names in them need.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Replacements come in pairs, old text then new. Each old text must be present, so a file
        // that no longer matches fails here instead of being served unchanged.
        for (int i = 0; i < replacements.length; i += 2) {
            assertTrue(replacements[i], text.contains(replacements[i]));
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        long modified = file.lastModified();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The new time is 2 s after the later of the old time and now. For example, an old time of
        // 1000 and now of 5000 gives 7000, so Last-Modified moves forward even within the same
        // second.
        assertTrue(file.setLastModified(Math.max(modified, System.currentTimeMillis()) + 2000));
    }
}
