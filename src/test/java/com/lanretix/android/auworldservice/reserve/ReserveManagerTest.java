/*
 * Exercises ReserveManager and ReserveInfo against a local ReserveServer whose base URL is handed
 * over through a system property. Each test starts that server on a free port, then clears the
 * property and closes the server afterwards. The date test fixes "now" in Tokyo time and asks
 * isReservable about starts given in their entrance country's zone. The token test decrypts a
 * request body's token to read its fields. The subscription tests either wait on the main looper
 * for the asynchronous callback or expect a refusal before any request.
 */
package com.lanretix.android.auworldservice.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.lanretix.android.auworldservice.model.CountryRegionInformation;
import com.lanretix.android.auworldservice.reserve.ReserveManager.ReserveInfo;
import com.lanretix.android.auworldservice.reserve.ReserveManager.ReserveInfo.ValidityPeriod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.menu.OuterData;
import stubs.reserve.ReserveServer;

/**
 * The rules the reservation rests on: the reservable dates, the validity period of a package code,
 * the request token and the server's result codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReserveManagerTest {

    private ReserveServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getBaseUrl then reports the address actually
        // bound.
        server = ReserveServer.start(0);
        System.setProperty(ReserveServer.URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(ReserveServer.URL_PROPERTY);
        server.close();
    }

    /**
     * Only the code and time zone matter to these tests; the remaining positional fields are left
     * as 1 or null.
     */
    private static CountryRegionInformation country(String timeZone, String code) {
        return new CountryRegionInformation(1, 1, 1, 1, code, null, null, null, null, null, null, null, timeZone, code);
    }

    /**
     * The same country serves as entrance and last argument; the start is on the hour with a
     * one-day period, and the month counts from 1.
     */
    private static ReserveInfo startingAt(String timeZone, int year, int month, int day, int hour) {
        CountryRegionInformation entrance = country(timeZone, "AAA");
        return new ReserveInfo(null, entrance, new ReserveInfo.ReserveDateTime(year, month, day, hour, 0),
                ValidityPeriod.Day_1, null, null, entrance);
    }

    @Test
    public void aStartIsReservableUpToTheTokyoDayTheLimitFallsOn() {
        ReserveManager manager = ReserveManager.getInstance(context);
        Calendar now = Calendar.getInstance(ReserveManager.tokyoTimeZone);
        // clear() zeroes every field first, so seconds and milliseconds are 0 and only the fields
        // set next count.
        now.clear();
        now.set(2025, Calendar.JANUARY, 1, 10, 0);
        Date date = now.getTime();

        // 1 January + 155 days is 5 June: the whole Tokyo day passes, the next one does not.
        assertTrue(manager.isReservable(startingAt("Asia/Tokyo", 2025, 6, 5, 23), date));
        // A start at 23:00 on the limit day passes and 00:00 the next day fails, so whole Tokyo
        // days are compared rather than the 10:00 of now. For the Los Angeles case, that zone is
        // 16 hours behind Tokyo in summer, so 08:00 there is 00:00 of the next Tokyo day.
        assertFalse(manager.isReservable(startingAt("Asia/Tokyo", 2025, 6, 6, 0), date));
        // 08:00 on 5 June in Los Angeles is already 6 June in Tokyo.
        assertFalse(manager.isReservable(startingAt("America/Los_Angeles", 2025, 6, 5, 8), date));
    }

    @Test
    public void theValidityPeriodFollowsThePackageCode() {
        // Different codes can share a period (0019 and 2103 both give Day_3), a trailing letter as
        // in 1049X is accepted, and an unlisted code gives null rather than a default.
        assertEquals(ValidityPeriod.Day_3, ValidityPeriod.fromPackageCode("0019"));
        assertEquals(ValidityPeriod.Day_11, ValidityPeriod.fromPackageCode("1049X"));
        assertEquals(ValidityPeriod.Day_3, ValidityPeriod.fromPackageCode("2103"));
        assertNull(ValidityPeriod.fromPackageCode("9999"));
        // getHours is the period in hours: 3 × 24 = 72 for Day_3.
        assertEquals(72, ValidityPeriod.Day_3.getHours());
    }

    @Test
    public void theTokenSealsTheLineTheServiceAndTheTimeWithTheKeyOfTheUtcDay() throws Exception {
        ReserveHttpData.RequestBodyQueryActivePlan body = new ReserveHttpData.RequestBodyQueryActivePlan();
        long time = 1735742700000L; // 2025-01-01 14:45 UTC
        // setMainParams receives the service id, the line number and the request time, and fills
        // mToken from them.
        body.setMainParams(701, "819012345678", new Date(time));

        // Opens the token with AES-CBC and PKCS5 padding, using the key and IV that belong to the
        // UTC day of the request time.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec("20250101KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("20250101IV_PLACE".getBytes(StandardCharsets.UTF_8)));
        // The token is Base64 without line breaks over the cipher text. The plain text joins line,
        // service id and epoch milliseconds with colons, in that order.
        String opened = new String(cipher.doFinal(Base64.decode(body.mToken, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        assertEquals("819012345678:701:" + time, opened);
    }

    @Test
    public void deactivatingASubscriptionThatDoesNotExistFails() {
        ReserveManager manager = ReserveManager.getInstance(context);
        // Only the subscription id is set; the server's reply for it is expected to carry mResult
        // 2021 and map to Failed.
        ReserveInfo missing = new ReserveInfo("SUB99999999", null, null, null, null, null, null);
        // Slots for the callback's result code and response body; await polls the first.
        Object[] deactivated = new Object[3];
        manager.deactivateSubscription(context, "090-1111-2222", missing, (code, body, value) -> {
            deactivated[0] = code;
            deactivated[1] = body;
        });
        // The callback arrives asynchronously, so the main looper must run until slot 0 is filled.
        await(deactivated);
        assertEquals(ReserveManager.ResultCode.Failed, deactivated[0]);
        assertEquals(2021, ((ReserveHttpData.ResponseBase) deactivated[1]).mResult);
    }

    /**
     * A subscription from the server whose start is in another form is not built, and a
     * reservation without its entrance country, so without a start, is refused before any request.
     */
    @Test
    public void aReservationWithoutItsStartIsNeitherBuiltNorSent() throws Exception {
        // Loaded first so that the null result below comes from the start time's form, not from
        // missing country data.
        OuterData.load();
        ReserveHttpData.ResponseSubscription response = new ReserveHttpData.ResponseSubscription();
        response.mEntranceCountry = "KOR";
        response.mExitCountry = "THA";
        // A date and time without seconds; fromResponse does not accept this form and returns
        // null.
        response.mEffectiveStartTimeString = "2025-06-05 10:00";
        response.mPackageCode = "0019";
        response.mPackagePriceString = "2940";
        assertNull(ReserveInfo.fromResponse(context, response));

        // The entrance country is null, so the wall-clock start cannot be placed in a zone.
        // activateSubscription is expected to return false without sending, and the empty callback
        // is never needed.
        ReserveInfo noEntrance = new ReserveInfo(null, null, new ReserveInfo.ReserveDateTime(2025, 6, 5, 10, 0),
                ValidityPeriod.Day_1, null, null, country("Asia/Bangkok", "THA"));
        assertFalse(ReserveManager.getInstance(context).activateSubscription(context, "090-1111-2222", noEntrance,
                (code, body, value) -> { }));
    }

    /** Runs the main looper until the callback has filled the first slot. */
    private static void await(Object[] result) {
        // At most 500 rounds of idle plus a 10 ms sleep, about five seconds. After that it returns
        // with the slot still null and lets the assertions fail.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared, so the test thread still reports
                // the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }
}
