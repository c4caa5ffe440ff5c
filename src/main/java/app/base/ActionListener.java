/*
 * Callback pair: one method for a confirmed choice, one for a canceled one.
 */
package app.base;

public interface ActionListener {
    void onConfirmed();
    void onCanceled();
}
