package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretix.android.auworldservice.appnotification.AppNotificationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.update.UpdateServer;

/**
 * Notices brought by the update: shown at start, "don't show again", and the list from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNotificationActivityTest {

    private Context context;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        StandInUpdate.resetStores();
        context = RuntimeEnvironment.getApplication();
        server = UpdateServer.start(0);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        StandInUpdate.resetStores();
    }

    private void network(String operator) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheNoticeOfTodayForJapanWithImageAndLink() throws Exception {
        network("44050");
        StandInUpdate.run(context, server);

        Activity activity = start(AppNotificationActivity.class, AppNotificationActivity.createIntent(context));

        assertEquals("海外データ定額のご案内", text(activity, R.id.titleText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NotificationDetail_Image).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NotificationDetail_DetailButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NotificationDetail_NextCheckBox).getVisibility());

        // Notice 2 is for abroad only, so closing the first ends the screen.
        click(activity, R.id.NotificationDetail_CloseButton);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void dontShowAgainSkipsTheNoticeAtTheNextStart() throws Exception {
        network("");
        StandInUpdate.run(context, server);

        Activity first = start(AppNotificationActivity.class, AppNotificationActivity.createIntent(context));
        assertEquals("海外データ定額のご案内", text(first, R.id.titleText));
        // Abroad the link of a notice is not offered.
        assertEquals(View.GONE, first.findViewById(R.id.NotificationDetail_DetailButton).getVisibility());
        click(first, R.id.NotificationDetail_NextCheckBox);
        click(first, R.id.NotificationDetail_CloseButton);
        assertEquals("渡航先でのご注意", text(first, R.id.titleText));
        click(first, R.id.NotificationDetail_CloseButton);
        assertTrue(first.isFinishing());

        Activity next = start(AppNotificationActivity.class, AppNotificationActivity.createIntent(context));
        assertEquals("渡航先でのご注意", text(next, R.id.titleText));
        click(next, R.id.NotificationDetail_NextCheckBox);
        click(next, R.id.NotificationDetail_CloseButton);

        // Nothing left: the screen closes itself.
        assertTrue(start(AppNotificationActivity.class, AppNotificationActivity.createIntent(context)).isFinishing());
    }

    @Test
    public void listFromTheMenuIsSortedByStartDateAndOpensTheDetail() throws Exception {
        File info = new File(server.getDataDir(), "info/android/info_android.json");
        String json = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8);
        // Notice 2 starts a month before notice 1.
        json = json.replaceFirst("(\"id\": 2,[\\s\\S]*?\"start_date\": \")2024/01/01", "$12023/12/01");
        Files.write(info.toPath(), json.getBytes(StandardCharsets.UTF_8));
        StandInUpdate.run(context, server);

        Activity list = start(AppNotificationListActivity.class, AppNotificationListActivity.createIntent(context, true));
        ListView listView = list.findViewById(R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals(2, ((AppNotificationInfo.Content) listView.getAdapter().getItem(0)).getAppNotificationId());
        assertEquals(1, ((AppNotificationInfo.Content) listView.getAdapter().getItem(1)).getAppNotificationId());

        listView.performItemClick(null, 0, listView.getAdapter().getItemId(0));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertNotNull(opened);
        Activity detail = start(AppNotificationActivity.class, opened);
        assertEquals("渡航先でのご注意", text(detail, R.id.titleText));
        assertEquals(View.GONE, detail.findViewById(R.id.NotificationDetail_NextCheckBox).getVisibility());
        click(detail, R.id.NotificationDetail_CloseButton);
        assertTrue(detail.isFinishing());
    }
}
