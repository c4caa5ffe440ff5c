package analytics;

import diagnostics.DiagnosticLogger;

import android.os.Bundle;

/**
 * Logger used when Firebase Analytics is not available; it only records that the event was
 * skipped.
 */
public class NoopAnalyticsLogger implements AnalyticsLogger {

  /**
   * The event name and bundle are ignored; nothing is forwarded.
   */
  @Override
  public void logEvent(String name, Bundle bundle) {
    DiagnosticLogger.getLogger().debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
  }
}
