/*
 * Shows a caution-styled confirmation for a reset with two buttons, centres the message
 * horizontally through the resolveGravity hook and reports the ConfirmReset screen on resume.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanretix.android.auworldservice.R;

import app.analytics.AnalyticsScreen;

public class ResetConfirmDialog extends MessageDialog {

  @Override
  protected int resolveGravity(TextView textView) {
    return Gravity.CENTER_HORIZONTAL;
  }

  public static ResetConfirmDialog createResetDialog(Context context, Fragment targetFragment) {
    // A null screen stops MessageDialog.onResume from tracking, so only the explicit ConfirmReset
    // call reports this screen. The dialog stays cancelable.
    Bundle args =
        MessageDialog.buildArgumentsWithResourceIds(context, R.drawable.icon_dialog_caution,
            R.string.reset_confirm_title, R.string.reset_confirm_message, R.string.reset_confirm_positive,
            R.string.reset_confirm_negative, null);
    ResetConfirmDialog dialog = new ResetConfirmDialog();
    dialog.setArguments(args);
    dialog.setTargetFragment(targetFragment, 0);
    return dialog;
  }

  @Override
  public void onResume() {
    super.onResume();
    trackScreen(AnalyticsScreen.ConfirmReset);
  }
}
