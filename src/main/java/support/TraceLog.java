package support;

import android.util.Log;

/**
 * Trace output of the sign-in client: entry and exit of a step, notable events, information and
 * warnings, each tagged with the calling class and method.
 */
public final class TraceLog {
    private static final String TAG = "OidcClient";

    private TraceLog() {
    }

    public static void enter(String message) {
        Log.v(TAG, caller() + " enter " + message);
    }

    public static void exit(String message) {
        Log.v(TAG, caller() + " exit " + message);
    }

    public static void event(String message) {
        Log.d(TAG, caller() + " event " + message);
    }

    public static void info(String message) {
        Log.i(TAG, caller() + " " + message);
    }

    public static void warning(String message) {
        Log.w(TAG, caller() + " " + message);
    }

    /**
     * The class and method that called into this class, e.g. "OidcWebViewActivity#onCreate".
     */
    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!element.getClassName().equals(TraceLog.class.getName())) {
                String className = element.getClassName();
                return className.substring(className.lastIndexOf('.') + 1) + "#" + element.getMethodName();
            }
        }
        return "";
    }
}
