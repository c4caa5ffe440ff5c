/*
 * Shows a fixed layout in a plain Dialog styled with FragmentDialogTheme. The dialog is marked not
 * cancelable, so back presses and outside taps do not close it, and only dismissing the fragment
 * from code removes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lanretix.android.auworldservice.R;

public class LayoutDialogFragment extends DialogFragment {

    public LayoutDialogFragment() {
        super();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int layoutResId = R.layout.fragment_layout_dialog;
        Dialog dialog = new Dialog(getActivity(), R.style.FragmentDialogTheme);
        dialog.setContentView(layoutResId);
        setCancelable(false);
        return dialog;
    }
}
