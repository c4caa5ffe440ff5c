/*
 * Turns analytics events into breadcrumb strings. register stores the receiver, and each later
 * onEvent serializes the event name and bundle parameters to JSON, prefixes the text and passes it
 * to that receiver. Events that arrive before register, or while the receiver is null, are
 * dropped. A JSON failure logs a warning and loses only that one event.
 */
package analytics;

import diagnostics.DiagnosticLogger;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import breadcrumbs.BreadcrumbHandler;
import breadcrumbs.BreadcrumbReceiver;

/**
 * {@link AnalyticsListener} and {@link BreadcrumbHandler} implementation that serializes
 * Firebase Analytics events to JSON for Crashlytics breadcrumbs.
 */
public class BreadcrumbAnalyticsListener implements AnalyticsListener, BreadcrumbHandler {

  private BreadcrumbReceiver receiver;

  /**
   * For event "purchase" with a bundle holding value=5 the result is
   * {"name":"purchase","parameters":{"value":5}}.
   */
  private static String toJson(String event, Bundle bundle) throws JSONException {
    final JSONObject params = new JSONObject();
    // The bundle must be non-null: keySet would throw a NullPointerException, which the
    // JSONException handler in onEvent does not catch.
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      params.put(key, value);
    }

    final JSONObject eventRoot = new JSONObject();
    eventRoot.put("name", event);
    eventRoot.put("parameters", params);

    return eventRoot.toString();
  }

  @Override
  public void register(BreadcrumbReceiver br) {
    // A later call replaces the stored receiver, so only the most recent one gets events.
    this.receiver = br;
    DiagnosticLogger.getLogger().debug("Registered Firebase Analytics event receiver for breadcrumbs");
  }

  @Override
  public void onEvent(String event, Bundle bundle) {
    if (receiver != null) {
      try {
        final String breadcrumb = "$A$:" + toJson(event, bundle);
        receiver.record(breadcrumb);
      } catch (JSONException e) {
        DiagnosticLogger.getLogger().warn("Unable to serialize Firebase Analytics event to breadcrumb.");
      }
    }
  }
}
