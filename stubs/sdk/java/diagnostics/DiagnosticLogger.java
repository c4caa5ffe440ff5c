// Stand-in for the crash-report SDK's own logger (not a served library): it writes to the
// platform log under the tag "CrashReports".
package diagnostics;

import android.util.Log;

public final class DiagnosticLogger {
  private static final String TAG = "CrashReports";
  private static final DiagnosticLogger LOGGER = new DiagnosticLogger();

  private DiagnosticLogger() {
  }

  public static DiagnosticLogger getLogger() {
    return LOGGER;
  }

  public void debug(String text) {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, text);
    }
  }

  public void warn(String text) {
    Log.w(TAG, text);
  }
}
