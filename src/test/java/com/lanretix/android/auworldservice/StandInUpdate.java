package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lanretix.android.auworldservice.appnotification.AppNotificationManager;
import com.lanretix.android.auworldservice.campaigninfo.CampaignInfoManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBOpenHelper;
import com.lanretix.android.auworldservice.util.LinkInfoUtil;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubs.update.UpdateServer;

/**
 * Runs the data update against the update stand-in the way the first start does, and forgets the
 * stores' process-wide state between tests (each test has a fresh data folder).
 */
public final class StandInUpdate {

    public static final String URL_PROPERTY = "auworldservice.update.url";

    private StandInUpdate() {
    }

    public static void resetStores() throws Exception {
        for (Class<?> type : new Class<?>[]{AppNotificationManager.class, CampaignInfoManager.class,
                AuWorldServiceOuterDBOpenHelper.class, LinkInfoUtil.class}) {
            for (Field field : type.getDeclaredFields()) {
                int m = field.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The first start's update (Japanese network, area checked, no error dialogs). */
    public static void run(Context context, UpdateServer server) throws InterruptedException {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("44050");
        run(server, UpdateActivity.createIntent(context, true, false));
    }

    /** The update UpdateActivity runs when started with the intent, until it finishes. */
    public static void run(UpdateServer server, Intent intent) throws InterruptedException {
        System.setProperty(URL_PROPERTY, server.getBaseUrl());
        try {
            awaitFinishing(Robolectric.buildActivity(UpdateActivity.class, intent).setup().get());
        } finally {
            System.clearProperty(URL_PROPERTY);
        }
    }

    /** Runs the main looper until the activity finishes; at most 20 s. */
    public static void awaitFinishing(Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !activity.isFinishing(); Thread.sleep(10)) {
            assertTrue("update did not finish", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
