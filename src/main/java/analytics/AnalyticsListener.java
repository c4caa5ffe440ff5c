package analytics;

import android.os.Bundle;

/**
 * Told of each analytics event, by name with its parameters.
 */
public interface AnalyticsListener {
  void onEvent(String event, Bundle bundle);
}
