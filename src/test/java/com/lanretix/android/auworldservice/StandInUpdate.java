package com.lanretix.android.auworldservice;

import android.content.Context;

import com.lanretix.android.auworldservice.appnotification.AppNotificationManager;
import com.lanretix.android.auworldservice.campaigninfo.CampaignInfoManager;
import com.lanretix.android.auworldservice.util.LinkInfoUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubs.update.UpdateServer;

/**
 * Brings the notices, the campaign and the link info of the update stand-in into the app, through
 * the stores the data update fills, and forgets the stores' process-wide state between tests.
 */
public final class StandInUpdate {

    private StandInUpdate() {
    }

    /** Forgets the singletons that keep the first test's context. */
    public static void resetStores() throws Exception {
        for (Class<?> type : new Class<?>[]{AppNotificationManager.class, CampaignInfoManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static void run(Context context, UpdateServer server) throws IOException {
        File data = server.getDataDir();

        File info = new File(data, "info/android");
        Map<String, byte[]> noticeImages = new HashMap<>();
        noticeImages.put("notice_1.png", Files.readAllBytes(new File(info, "notice_1.png").toPath()));
        AppNotificationManager.getInstance(context).update(read(new File(info, "info_android.json")), noticeImages);

        File campaign = new File(data, "campaign/android");
        Map<String, byte[]> campaignImages = new HashMap<>();
        campaignImages.put("au/campaign_1.png", Files.readAllBytes(new File(campaign, "au/campaign_1.png").toPath()));
        CampaignInfoManager.getInstance(context).updateData(read(new File(campaign, "campaign_android.json")), campaignImages);

        LinkInfoUtil.saveLinkInfo(context, read(new File(data, "link/android/link_android.json")));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
