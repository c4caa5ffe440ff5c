package app.analytics;

import app.logging.Logger;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The object a web page calls to report its analytics through the app
 * ({@code window.<name>.logEvent(name, jsonParams)} and {@code setUserProperty(name, value)}).
 * The analytics service itself is not part of this build (see README, "Stand-ins"): what the page
 * reports is written to the app's log.
 */
public class WebJsBridge {

    private final String packageName;

    public WebJsBridge(Context context) {
        this.packageName = context.getPackageName();
    }

    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        Logger.info("analytics event from page (" + packageName + "): " + name + " " + jsonParams);
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        Logger.info("analytics user property from page (" + packageName + "): " + name + "=" + value);
    }
}
