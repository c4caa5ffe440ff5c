package analytics;

import connector.AnalyticsBridge;

import android.os.Bundle;

/**
 * Sends analytics event logs to Firebase Analytics as having the {@code clx} origin.
 */
public class CrashlyticsAnalyticsLogger implements AnalyticsLogger {

  private final AnalyticsBridge analytics;

  public CrashlyticsAnalyticsLogger(final AnalyticsBridge analytics) {
    this.analytics = analytics;
  }

  /**
   * Logs an event to Firebase Analytics, with the {@code clx} origin.
   */
  @Override
  public void logEvent(String name, Bundle bundle) {
    // The origin is fixed to "clx" whatever the caller passed, so every event from this logger
    // carries it.
    analytics.logEvent("clx", name, bundle);
  }
}
