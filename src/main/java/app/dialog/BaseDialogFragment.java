/*
 * Provides shared plumbing for the app's dialog fragments. onCreateDialog resolves the callback
 * and builds a titleless, dimmed dialog with a transparent window, and cancel and click events are
 * then forwarded to that callback with the fragment tag. The callback is looked up from the target
 * fragment, then the activity, and otherwise falls back to a no-op that allows everything; in this
 * class listener is assigned only by resolveListener, so it is set once the dialog exists.
 * findTargetOfType offers subclasses a wider lookup that also checks the parent fragment, and the
 * tracking helpers report screens through the host activity.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanretix.android.auworldservice.R;

import java.util.Map;

import app.analytics.AnalyticsScreen;
import app.base.BaseActivity;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Receives the tag on cancel and decides on clicks whether to dismiss; it stays null until
	 * resolveListener runs.
	 */
	protected ValueCallback listener;

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.handleMessage(getTag());
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The raw view id is passed as the button code, and a null listener keeps the dialog open.
		if (listener != null ? listener.isAllowed(getTag(), id) : false) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		resolveListener();
		Dialog dialog = new Dialog(getActivity(), R.style.AppDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A new LayoutParams replaces the window's attributes as a whole, so only the dim flag and
		// the 0.6 dim amount differ from the defaults.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.6f;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Bundle args = getArguments();
		// Cancelable defaults to true when there are no arguments or the key_cancelable entry is
		// missing.
		setCancelable(args != null ? args.getBoolean("key_cancelable", true) : true);
		return dialog;
	}

	/**
	 * Checks the target fragment, then the parent fragment, then the activity, and returns the
	 * first whose class is assignable to targetType. When none match it returns defaultTarget, so
	 * a non-null default always gives a non-null result.
	 */
	protected <T> T findTargetOfType(Class<T> targetType, T defaultTarget) {
		Object target = null;
		Fragment fragment = getTargetFragment();
		Fragment parent = getParentFragment();
		FragmentActivity activity = getActivity();
		if (target == null
				&& fragment != null && targetType.isAssignableFrom(fragment.getClass())) {
			target = fragment;
		}
		if (target == null
				&& parent != null && targetType.isAssignableFrom(parent.getClass())) {
			target = parent;
		}
		if (target == null
				&& activity != null && targetType.isAssignableFrom(activity.getClass())) {
			target = activity;
		}
		return target != null ? targetType.cast(target) : defaultTarget;
	}

	protected void resolveListener() {
		if (getTargetFragment() != null && getTargetFragment() instanceof ValueCallback) {
			listener = (ValueCallback) getTargetFragment();
		} else if (getActivity() instanceof ValueCallback) {
			listener = (ValueCallback) getActivity();
		} else {
			listener = new ValueCallback() {

				@Override
				public boolean isAllowed(String tag, int which) {
					return true;
				}

				@Override
				public void handleMessage(String tag) {
				}
			};
		}
	}

	protected void trackScreen(AnalyticsScreen screenName) {
		trackScreenWithData(screenName, null);
	}

	protected void trackScreenWithData(AnalyticsScreen screenName, Map<String, String> data) {
		if (getActivity() != null) {
			// The host activity must be a BaseActivity or this cast throws; the dialog's simple
			// class name is sent along with the event.
			BaseActivity activity = (BaseActivity) getActivity();
			activity.sendEventWithParams(screenName, getClass().getSimpleName(), data);
		}
	}
}
