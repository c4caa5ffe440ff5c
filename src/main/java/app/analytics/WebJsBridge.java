package app.analytics;

import android.content.Context;
import android.webkit.JavascriptInterface;

import stubs.analytics.AnalyticsService;

/**
 * The object a web page calls to report its analytics through the app
 * ({@code window.<name>.logEvent(name)}); the events go to the analytics service.
 */
public class WebJsBridge {

    public WebJsBridge(Context context) {
    }

    @JavascriptInterface
    public void logEvent(String name) {
        AnalyticsService.logEvent(name);
    }
}
