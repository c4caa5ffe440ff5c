package analytics;

import android.os.Bundle;

/**
 * Logs an analytics event, by name with its parameters.
 */
public interface AnalyticsLogger {
  void logEvent(String name, Bundle bundle);
}
