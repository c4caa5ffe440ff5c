package stubs.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's SDK, which is not part of this build (see README,
 * "Stand-ins"). Nothing is sent anywhere: each event and each shown screen is written to the log
 * under the tag "Analytics".
 */
public final class AnalyticsService {

    private static final String TAG = "Analytics";

    private AnalyticsService() {
    }

    /**
     * A user action, under its event name.
     */
    public static void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    /**
     * A screen that was shown, with the class that showed it and optional parameters.
     */
    public static void logScreen(String screenName, String screenClass, Map<String, String> params) {
        Log.i(TAG, "screen " + screenName + " class=" + screenClass + (params != null ? " params=" + params : ""));
    }
}
