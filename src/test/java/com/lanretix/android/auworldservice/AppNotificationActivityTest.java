/*
 * Drives app start-up from the launcher against a local update server and checks the notices the
 * update delivers: which notices show for the network, the detail link and image, the "don't show
 * again" checkbox, stepping on after recreation, and the sorted list opened from the information
 * menu. setUp clears the stores, starts the server and records both consents so the start is not
 * held at the consent screens. tearDown clears the URL property, closes the server and clears the
 * stores again. Each start goes through startApp, which points the update at this server and waits
 * until UpdateActivity is no longer on top.
 */
package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.reset.ResetHelper;

import com.lanretix.android.auworldservice.appnotification.AppNotificationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.host.AppHost;
import stubs.update.UpdateServer;

/**
 * Notices brought by the update from the stand-in: shown at start, "don't show again", and the
 * list from the information menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNotificationActivityTest {

    /**
     * Titles of notice 1 and notice 2; the assertions compare the title text of each screen
     * against them.
     */
    private static final String NOTICE_1 = "海外データ定額のご案内";
    private static final String NOTICE_2 = "渡航先でのご注意";

    private Context context;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // The stores are reset before the consents are written below, so the reset cannot wipe
        // them, and no choice stored by an earlier test leaks into this one.
        StandInUpdate.resetStores();
        context = RuntimeEnvironment.getApplication();
        // Two parts of this server are used later: getBaseUrl by startApp, and getDataDir by tests
        // that edit the served JSON before updating.
        server = UpdateServer.start(0);
        // Terms and privacy are agreed, so the start goes on to the update and the notices.
        ResetHelper store = new ResetHelper(context);
        store.setTermsAccepted(true);
        store.setPrivacyAccepted(true);
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared before the server closes, so no later test sends its update to a
        // closed address.
        System.clearProperty(StandInUpdate.URL_PROPERTY);
        server.close();
        StandInUpdate.resetStores();
    }

    /** Starts the app from the launcher on the given network; the first start updates from the stand-in. */
    private Activity startApp(String operator) {
        // Setting the URL property here makes every start launched by this helper fetch its update
        // from this test's server.
        System.setProperty(StandInUpdate.URL_PROPERTY, server.getBaseUrl());
        AppHost host = new AppHost().setNetworkOperator(operator);
        Activity top = host.launch(MainActivity.class);
        // The update runs on a worker thread; wait for the chain to go past it.
        for (int i = 0; i < 50 && top instanceof UpdateActivity; i++) {
            top = host.settle();
        }
        return top;
    }

    private static String text(Activity activity, int id) {
        // This throws ClassCastException if the id is not a TextView and NullPointerException if
        // the view is absent.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so the assertions that follow see
        // its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTodaysNoticesForTheAreaWithLinkOnlyInJapan() {
        // Operator 44050 is the case where notice 1 shows with its image and detail button, which
        // is the case the test name calls Japan.
        Activity top = startApp("44050");
        assertTrue(String.valueOf(top), top instanceof AppNotificationActivity);
        assertEquals(NOTICE_1, text(top, R.id.titleText));
        assertEquals(View.VISIBLE, top.findViewById(R.id.NotificationDetail_Image).getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.NotificationDetail_DetailButton).getVisibility());
        click(top, R.id.NotificationDetail_DetailButton);
        // The detail button opens notice 1's link, and the started intent is read from the
        // application shadow.
        assertEquals("https://notice.example/1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Notice 2 is for abroad only: closing notice 1 ends the screen.
        click(top, R.id.NotificationDetail_CloseButton);
        assertTrue(top.isFinishing());

        // Without "don't show again" the next start (abroad) shows notice 1 again, without its
        // link, then notice 2.
        top = startApp("");
        assertEquals(NOTICE_1, text(top, R.id.titleText));
        assertEquals(View.GONE, top.findViewById(R.id.NotificationDetail_DetailButton).getVisibility());
        click(top, R.id.NotificationDetail_CloseButton);
        assertEquals(NOTICE_2, text(top, R.id.titleText));
    }

    @Test
    public void dontShowAgainHidesTheNoticeAtTheNextStart() {
        Activity first = startApp("44050");
        assertEquals(NOTICE_1, text(first, R.id.titleText));
        // The choice is recorded by ticking the checkbox before closing; the previous test shows
        // that closing alone lets notice 1 return.
        click(first, R.id.NotificationDetail_NextCheckBox);
        click(first, R.id.NotificationDetail_CloseButton);
        assertTrue(first.isFinishing());

        Activity next = startApp("44050");
        // With notice 1 hidden and notice 2 not shown on this network, the start skips the notices
        // screen. String.valueOf puts the actual top activity into the failure message.
        assertFalse(String.valueOf(next), next instanceof AppNotificationActivity);
    }

    /** Turned while stepping through the notices (abroad: both), the screen still steps on to the next. */
    @Test
    public void theNoticesStepOnAfterTheScreenIsRecreated() throws Exception {
        // The update runs directly here, without the launcher, so the notices are already stored
        // when the screen is built.
        StandInUpdate.run(context, server);
        // The host is built only to set the empty operator, which makes both notices apply; it is
        // not used again.
        new AppHost().setNetworkOperator("");
        ActivityController<AppNotificationActivity> notices = Robolectric.buildActivity(AppNotificationActivity.class).setup();
        // recreate destroys and rebuilds the activity as a rotation would. get is called after it
        // because the earlier instance is gone.
        notices.recreate();
        Activity screen = notices.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NOTICE_1, text(screen, R.id.titleText));
        click(screen, R.id.NotificationDetail_CloseButton);
        assertEquals(NOTICE_2, text(screen, R.id.titleText));
    }

    @Test
    public void listFromTheInformationMenuIsSortedByStartDateAndOpensTheDetail() throws Exception {
        File info = new File(server.getDataDir(), "info/android/info_android.json");
        String json = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8);
        // Notice 2 starts a month before notice 1.
        json = json.replaceFirst("(\"id\": 2,[\\s\\S]*?\"start_date\": \")2024/01/01", "$12023/12/01");
        Files.write(info.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The edited file must be written before the update runs, or the old dates are the ones
        // stored.
        StandInUpdate.run(context, server);

        Activity menu = Robolectric.buildActivity(MenuInformationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // item2_1 is the notices row. Its intent is taken from the menu's shadow and used to build
        // the list activity.
        click(menu, R.id.item2_1);
        Intent listIntent = shadowOf(menu).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(AppNotificationListActivity.class, listIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView listView = list.findViewById(R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        // Notice 2 comes first because its start date is now the earlier one, which shows the list
        // sorts by start date and not by id.
        assertEquals(2, ((AppNotificationInfo.Content) listView.getAdapter().getItem(0)).getAppNotificationId());
        assertEquals(1, ((AppNotificationInfo.Content) listView.getAdapter().getItem(1)).getAppNotificationId());

        // performItemClick accepts a null view here; the click is given only position 0 and that
        // item's id.
        listView.performItemClick(null, 0, listView.getAdapter().getItemId(0));
        Activity detail = Robolectric.buildActivity(AppNotificationActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NOTICE_2, text(detail, R.id.titleText));
        // When the detail is opened from the list, it hides the "don't show again" checkbox.
        assertEquals(View.GONE, detail.findViewById(R.id.NotificationDetail_NextCheckBox).getVisibility());
        click(detail, R.id.NotificationDetail_CloseButton);
        assertTrue(detail.isFinishing());
    }
}
