package app.dialog;

/**
 * A pair of callbacks: a yes/no check on a value, and a message sink.
 */
public interface ValueCallback {

    boolean isAllowed(String value, int adjast);

    void handleMessage(String msg);

}
