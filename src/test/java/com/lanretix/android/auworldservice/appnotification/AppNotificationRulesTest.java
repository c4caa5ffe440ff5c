/*
 * Checks the three filters a notice passes before it is offered. Content.isValidWithDate compares
 * an instant with start_date and end_date, which are read as Tokyo wall-clock times. isValidArea
 * compares target_area with the network operator set on Robolectric's TelephonyManager shadow.
 * AppNotificationManager.update drops shown ids whose notices are no longer in the new file.
 * Content objects are built straight from JSON through JsonModel, so each case gives only the
 * fields it needs. setUp and tearDown reset the stores and restore the default time zone, because
 * the date test changes that zone for the whole JVM.
 */
package com.lanretix.android.auworldservice.appnotification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.logging.JsonModel;

import com.lanretix.android.auworldservice.StandInUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.TimeZone;

/**
 * The rules that choose the notices: the date window read in Japan time, the target areas 0-3
 * against the phone's network, and the ids already shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNotificationRulesTest {

    /**
     * Default zone captured before each test, so the UTC zone set by one test cannot leak into
     * later tests running in the same JVM.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() throws Exception {
        StandInUpdate.resetStores();
        savedZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(savedZone);
        StandInUpdate.resetStores();
    }

    private static AppNotificationInfo.Content content(String json) {
        return JsonModel.createFromJsonString(json, AppNotificationInfo.Content.class);
    }

    private static void network(String operator) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
    }

    @Test
    public void dateWindowIsJapanTimeFromStartUntilBeforeEnd() {
        // The device runs on UTC; 09:00 in Tokyo is 00:00 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppNotificationInfo.Content c = content(
                "{\"id\":1,\"start_date\":\"2024/05/01 09:00:00\",\"end_date\":\"2024/05/02 09:00:00\"}");

        // Date.UTC counts years from 1900 and months from 0, so (124, 4, 1, 0, 0, 0) is 00:00 UTC
        // on the JSON's start day, which is 09:00 in Tokyo. The second before it is out and the
        // start itself is in. The last second before the end is in and the end itself is out, so
        // the window is half-open.
        assertFalse(c.isValidWithDate(new Date(Date.UTC(124, 3, 30, 23, 59, 59))));
        assertTrue(c.isValidWithDate(new Date(Date.UTC(124, 4, 1, 0, 0, 0))));
        assertTrue(c.isValidWithDate(new Date(Date.UTC(124, 4, 1, 23, 59, 59))));
        assertFalse(c.isValidWithDate(new Date(Date.UTC(124, 4, 2, 0, 0, 0))));
        // Without bounds a notice is open on both sides.
        assertTrue(content("{\"id\":2}").isValidWithDate(new Date(0)));
    }

    @Test
    public void targetAreasFollowTheNetwork() {
        AppNotificationInfo.Content anywhere = content("{\"id\":1,\"target_area\":{\"type\":0}}");
        AppNotificationInfo.Content japan = content("{\"id\":2,\"target_area\":{\"type\":1}}");
        AppNotificationInfo.Content overseas = content("{\"id\":3,\"target_area\":{\"type\":2}}");
        AppNotificationInfo.Content kddi51 = content("{\"id\":4,\"target_area\":{\"type\":3,\"mccmnc\":[44051]}}");
        // Type 4 lies outside 0 to 3 and is expected to match no network.
        AppNotificationInfo.Content unknown = content("{\"id\":5,\"target_area\":{\"type\":4}}");

        // With network 44051, types 0 and 1 match, and so does type 3 because its mccmnc list
        // holds 44051; type 2 does not match.
        network("44051");
        assertTrue(anywhere.isValidArea());
        assertTrue(japan.isValidArea());
        assertFalse(overseas.isValidArea());
        assertTrue(kddi51.isValidArea());
        assertFalse(unknown.isValidArea());

        // A code missing from kddi51's mccmnc list turns only the type 3 answer false.
        network("44050");
        assertFalse(kddi51.isValidArea());

        // No network: not Japan, so the overseas notice applies and no operator code matches.
        network("");
        assertTrue(anywhere.isValidArea());
        assertFalse(japan.isValidArea());
        assertTrue(overseas.isValidArea());
        assertFalse(kddi51.isValidArea());
    }

    @Test
    public void aShownIdIsForgottenWhenTheNoticeLeaves() {
        // getInstance returns a shared manager; after the reset in setUp, update accepts version 1
        // and returns true.
        AppNotificationManager manager = AppNotificationManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(manager.update("{\"version\":1,\"notifications\":[{\"id\":1},{\"id\":2}]}", null));
        manager.addShownId(1);

        // A new file without notice 1 forgets its id.
        assertTrue(manager.update("{\"version\":2,\"notifications\":[{\"id\":2}]}", null));
        // Id 1 was recorded under the first file; once version 2 lists only notice 2, isShown(1)
        // reports false.
        assertFalse(manager.isShown(1));
    }
}
