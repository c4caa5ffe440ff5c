package app.dialog;

/**
 * What a dialog reports to under its tag: isAllowed gets the button clicked and returns whether
 * the dialog closes; handleMessage is told that the dialog was cancelled.
 */
public interface ValueCallback {

    boolean isAllowed(String tag, int which);

    void handleMessage(String tag);

}
