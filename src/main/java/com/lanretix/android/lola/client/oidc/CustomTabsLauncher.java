package com.lanretix.android.lola.client.oidc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import support.StringUtil;
import support.TraceLog;

/**
 * Opens a URL in a Custom Tab.
 */
public final class CustomTabsLauncher {
    private CustomTabsLauncher() {
    }

    /**
     * Opens url from activity with the builder given (one bound to a tab session) or a plain one
     * when it is null. False when the URL is empty or no browser takes it.
     */
    public static boolean launch(String url, Activity activity, CustomTabsIntent.Builder builder) {
        TraceLog.enter(url);
        if (!StringUtil.isValid(url) || activity == null) {
            TraceLog.exit("false");
            return false;
        }
        CustomTabsIntent.Builder tabsBuilder = builder != null ? builder : new CustomTabsIntent.Builder();
        try {
            tabsBuilder.build().launchUrl(activity, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            TraceLog.warning("no browser: " + e.getMessage());
            TraceLog.exit("false");
            return false;
        }
        TraceLog.exit("true");
        return true;
    }
}
