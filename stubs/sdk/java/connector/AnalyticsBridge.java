// Stand-in for the crash-report SDK's connector to an analytics service (not a served library):
// the interface an analytics service implements to receive the events the SDK logs.
package connector;

import android.os.Bundle;

public interface AnalyticsBridge {
  void logEvent(String origin, String name, Bundle params);
}
