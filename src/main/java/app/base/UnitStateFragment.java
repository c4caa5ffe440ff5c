/*
 * Turns a network-area result into an error dialog and routes the dialog's answer back to the
 * screen. showUnitStateError keeps the caller's listener and shows the dialog under one fixed tag.
 * isAllowed later hands the chosen button to that listener once, and handleMessage for the same
 * tag finishes the activity. checkUnitState is a hook that here returns false.
 */
package app.base;

import app.dialog.ErrorDialogFragment;
import app.dialog.ErrorDialogFragment.ErrorType;
import app.dialog.ValueCallback;
import app.logging.Logger;
import app.network.NetworkAreaDetector.NetworkArea;

import com.lanretix.android.auworldservice.R;

public abstract class UnitStateFragment extends BaseFragment implements ValueCallback {

    public interface DialogResultListener{
        void onRetry();
        boolean onCancel();
    }

    /**
     * Set by showUnitStateError and cleared on the first error-dialog result, so each listener
     * hears at most one answer.
     */
    private DialogResultListener pendingListener;

    /**
     * Checks the current network for the screen and runs its pending work when it may. Returns
     * true when work ran; here there is none.
     */
    public boolean checkUnitState() {
        return false;
    }

    private boolean isErrorDialogTag(String tag) {
        return "dialog_tag_error".equals(tag);
    }

    protected void showUnitStateError(NetworkArea networkArea, DialogResultListener listener, boolean shouldRetry) {

        // Stored before the switch, so a listener is kept even for an area not listed below, where
        // no dialog opens; it then waits for the next error-dialog result.
        pendingListener = listener;

        Logger.info("checkUnitState = " + networkArea);
        ErrorType type = null;

        switch (networkArea)
        {
            case ROAMING_UNABLE:
                type = ErrorType.ROAMING_UNABLE;
                break;

            case NETWORK_AREA_JAPAN:
                type = ErrorType.NETWORK_AREA_JAPAN;
                break;

            case NETWORK_AREA_NONE:
                type = ErrorType.NETWORK_AREA_NONE;
                break;

            case AIRPLANE_MODE_ON:
                type = ErrorType.AIRPLANE_MODE_ON;
                break;
                
            case CONNECTED_WIFI:
                type = ErrorType.CONNECTED_WIFI;
                break;
        }

        if (type != null) {
            ErrorDialogFragment.create(this, type, shouldRetry).show(getFragmentManager(), "dialog_tag_error");
        }
    }

    @Override
    public boolean isAllowed(String tag, int resultType) {
        if (pendingListener != null && isErrorDialogTag(tag)) {
            DialogResultListener listener = pendingListener;
            // Cleared before the call, so a listener that shows the dialog again can register a
            // fresh one without it being wiped afterwards.
            pendingListener = null;
            if(R.id.dialog_btn_left == resultType){
                listener.onRetry();
            } else {
                listener.onCancel();
            }
        }
        return true;
    }

    @Override
    public void handleMessage(String tag) {
        if (isErrorDialogTag(tag)) {
            getActivity().finish();
        }
    }
}
