/*
 * Builds a generic message dialog from a bundle holding an icon, title, message, up to two button
 * labels, a cancelable flag and an optional analytics screen. Static factories turn resource ids
 * into strings and store them through buildArguments. onCreateView inflates a frame with title,
 * body and button sections, lets the protected builders fill each one and hides any section whose
 * builder returns null. Subclasses change the look by overriding those builders or resolveGravity,
 * and button clicks are mapped to the platform's positive or negative codes and passed to the
 * inherited listener, which decides whether the dialog closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.auworldservice.R;

import app.analytics.AnalyticsScreen;

public class MessageDialog extends BaseDialogFragment {

    /**
     * Read from the arguments in onCreateView; null means onResume reports no screen.
     */
    private AnalyticsScreen screenNameId = null;

    public static MessageDialog createWithResourceIdsDefault(Context context, Fragment targetFragment, int icon, int title, int message, int positive, int negative, AnalyticsScreen screenNameId) {
        return createWithResourceIds(context, targetFragment, icon, title, message, positive, negative, true, screenNameId);
    }
    /**
     * Ids of zero or less become null. For example, negative 0 shows a single button, and title 0
     * with icon 0 hides the title section.
     */
    public static MessageDialog createWithResourceIds(Context context, Fragment targetFragment, int icon, int title, int message, int positive, int negative, boolean cancelable, AnalyticsScreen screenNameId) {
        return createWithStringsCancelable(targetFragment, icon,
                (title > 0 ? context.getString(title) : null),
                (message > 0 ? context.getString(message) : null),
                (positive > 0 ? context.getString(positive) : null),
                (negative > 0 ? context.getString(negative) : null),
                cancelable,
                screenNameId);
    }
    public static MessageDialog createWithMessageResources(Context context, Fragment targetFragment, int icon, int title, String message, int positive, int negative, AnalyticsScreen screenNameId) {
        return createWithMessageResourcesCancelable(context, targetFragment, icon, title, message, positive, negative, true, screenNameId);
    }
    /**
     * The message is passed as text, while the other labels are resource ids.
     */
    public static MessageDialog createWithMessageResourcesCancelable(Context context, Fragment targetFragment, int icon, int title, String message, int positive, int negative, boolean cancelable, AnalyticsScreen screenNameId) {
        return createWithStringsCancelable(targetFragment, icon,
                (title > 0 ? context.getString(title) : null),
                message,
                (positive > 0 ? context.getString(positive) : null),
                (negative > 0 ? context.getString(negative) : null),
                cancelable,
                screenNameId);
    }
    public static MessageDialog createWithStrings(Fragment targetFragment, int icon, String title, String message, String positive, String negative, AnalyticsScreen screenNameId) {
        return createWithStringsCancelable(targetFragment, icon, title, message, positive, negative, true, screenNameId);
    }
    public static MessageDialog createWithStringsCancelable(Fragment targetFragment, int icon, String title, String message, String positive, String negative, boolean cancelable, AnalyticsScreen screenNameId) {
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(buildArguments(icon, title, message, positive, negative, cancelable, screenNameId));
        // Uses request code 0; if the target fragment implements ValueCallback, it becomes the
        // listener.
        dialog.setTargetFragment(targetFragment, 0);
        return dialog;
    }
    @Override
    public void onClick(View view) {
        // Any id other than the negative button, including the positive button, maps to
        // BUTTON_POSITIVE. The dialog closes only if the listener allows it.
        final int id = (view.getId() == R.id.btn_dialog_negative ? Dialog.BUTTON_NEGATIVE : Dialog.BUTTON_POSITIVE);
        if (listener.isAllowed(getTag(), id)) {
            dismiss();
        }
    }
    
    @Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = buildContentView(layoutInflater);
		// The screen is stored here for onResume, which runs after the view is created.
		screenNameId = (AnalyticsScreen) getArguments().getSerializable("KEY_SCREENNAME_ID");
		return view;
	}
    @Override
	public void onResume() {
		super.onResume();
		if (screenNameId != null) {
			trackScreen(screenNameId);
		}
	}
    
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
    	// Any earlier fragment under the same tag is removed first so two copies are not stacked.
    	// commitAllowingStateLoss lets this removal run even after state has been saved.
    	Fragment fragment = fragmentManager.findFragmentByTag(tag);
    	if (fragment != null) {
    		fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    	}
    	super.show(fragmentManager, tag);
    }

    /**
     * The default keeps the text view's own gravity, so setGravity in buildMessageView changes
     * nothing unless a subclass overrides this. CENTER is used only when there is no text view.
     */
    protected int resolveGravity(TextView textView) {
    	return (textView != null ? textView.getGravity() : Gravity.CENTER);
    }
    private View buildContentView(LayoutInflater layoutInflater) {
    	Bundle args = getArguments();
		// Inflated with no root, so the layout params of the frame's root element are not applied.
		View contentView = layoutInflater.inflate(R.layout.dialog_message_frame, null);
		ViewGroup viewGroup;
		View view;
		if (contentView != null) {
			viewGroup = (ViewGroup) contentView.findViewById(R.id.title);
			// Every section follows the same rule: add the builder's view, or hide the container
			// with GONE when the builder returns null.
			if (viewGroup != null) {
				view = buildTitleView(layoutInflater, viewGroup, args);
				if (view != null) {
					viewGroup.addView(view);
				} else {
					viewGroup.setVisibility(View.GONE);
				}
			}
			viewGroup = (ViewGroup) contentView.findViewById(R.id.body);
			if (viewGroup != null) {
				view = buildMessageView(layoutInflater, viewGroup, args);
				if (view != null) {
					viewGroup.addView(view);
				} else {
					viewGroup.setVisibility(View.GONE);
				}
			}
			viewGroup = (ViewGroup) contentView.findViewById(R.id.buttons);
			if (viewGroup != null) {
				view = buildButtons(layoutInflater, viewGroup, args);
				if (view != null) {
					viewGroup.addView(view);
				} else {
					viewGroup.setVisibility(View.GONE);
				}
			}
		}
    	return contentView;
    }
    
    protected static Bundle buildArgumentsWithResourceIdsCancelable(Context context, int icon, int title, int message, int positive, int negative, boolean cancelable, AnalyticsScreen screenNameId) {
    	return buildArguments(icon,
			(title > 0 ? context.getString(title) : null),
			(message > 0 ? context.getString(message) : null),
			(positive > 0 ? context.getString(positive) : null),
			(negative > 0 ? context.getString(negative) : null),
			cancelable, screenNameId);
    }
    protected static Bundle buildArguments(int icon, String title, String message, String positive, String negative, boolean cancelable, AnalyticsScreen screenNameId) {
    	Bundle args = new Bundle();
    	args.putInt("KEY_TITLE_ICON", icon);
    	args.putString("KEY_TITLE", title);
    	args.putString("KEY_MESSAGE", message);
    	args.putString("KEY_POSITIVE_BUTTON", positive);
    	args.putString("KEY_NEGATIVE_BUTTON", negative);
    	args.putBoolean("key_cancelable", cancelable);
    	args.putSerializable("KEY_SCREENNAME_ID", screenNameId);
    	return args;
    }
    protected static Bundle buildArgumentsWithResourceIds(Context context, int icon, int title, int message, int positive, int negative, AnalyticsScreen screenNameId) {
    	return buildArgumentsWithResourceIdsCancelable(context, icon, title, message, positive, negative, true, screenNameId);
    }
    protected View buildButtons(LayoutInflater layoutInflater, ViewGroup container, Bundle args) {
		if (container == null) {
			return null;
		}
		String positiveButtonText = args.getString("KEY_POSITIVE_BUTTON", null);
		String negativeButtonText = args.getString("KEY_NEGATIVE_BUTTON", null);
		// Without a positive label there is no button row at all, even when a negative label is
		// set.
		if (positiveButtonText == null){
			return null;
		}
		// A negative label selects the two-button layout, and otherwise the single layout is used.
		// The null checks below cover a button that the chosen layout lacks.
		View view = layoutInflater.inflate(negativeButtonText != null ? R.layout.dialog_message_buttons_double : R.layout.dialog_message_button_single, container, false);
		if (view != null) {
			Button button = (Button) view.findViewById(R.id.btn_dialog_positive);
			if (button != null) {
				button.setText(positiveButtonText);
		        // Both buttons route to onClick, which tells them apart by view id.
		        button.setOnClickListener(this);
			}
			button = (Button) view.findViewById(R.id.btn_dialog_negative);
			if (button != null) {
				button.setText(negativeButtonText);
		        button.setOnClickListener(this);
			}
		}
		return view;
	}
	protected View buildMessageView(LayoutInflater layoutInflater, ViewGroup container, Bundle args) {
		if (container == null) {
			return null;
		}
		View view = layoutInflater.inflate(R.layout.dialog_message_body, container, false);
		if (view != null) {
			String message = args.getString("KEY_MESSAGE", null);
			TextView textView = (TextView) view.findViewById(R.id.txt_message);
			// A null message returns null, so the body section is hidden.
			if (message != null) {
				if (textView != null) {
					textView.setText(message);
					textView.setGravity(resolveGravity(textView));
				}
			} else {
				view = null;
			}
		}
		return view;
	}
	protected View buildTitleView(LayoutInflater layoutInflater, ViewGroup container, Bundle args) {
		if (container == null) {
			return null;
		}
		View view = layoutInflater.inflate(R.layout.dialog_message_title, container, false);
		if (view != null) {
			int icon = args.getInt("KEY_TITLE_ICON", -1);
			String title = args.getString("KEY_TITLE", null);
			// The title shows when there is a title or an icon id above zero, and a missing icon
			// reads as -1. With only an icon the text becomes null and the icon stands alone.
			if (title != null || icon > 0) {
				TextView textView = (TextView) view.findViewById(R.id.txt_title);
				if (textView != null) {
					if (icon > 0) {
						textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
					}
					textView.setText(title);
				}
			} else {
				view = null;
			}
		}
		return view;
	}
	
}
