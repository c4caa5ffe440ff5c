/*
 * Passes each message, and any throwable, to Android's Log at the level the method names, always
 * under one fixed tag, so all the app's lines can be filtered together.
 */
package app.logging;

import android.util.Log;

/**
 * The app's log, written under one tag.
 */
public final class Logger {

    /**
     * Every method logs under this tag, so changing it changes how the app's lines are found in
     * logcat.
     */
    private static final String TAG = "AuWorldService";

    private Logger() {
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void verboseWithException(String message, Throwable throwable) {
        Log.v(TAG, message, throwable);
    }

    public static void infoWithException(String message, Throwable throwable) {
        Log.i(TAG, message, throwable);
    }

    public static void warningWithThrowable(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
