/*
 * Extends MessageDialog with a tappable, underlined link line under the message. The factories
 * store the usual message arguments plus KEY_MESSAGE_LINK, and the frame built by the parent asks
 * this class for its title and body views. Callbacks come from linkListener, which
 * findTargetOfType picks from the target fragment, parent fragment or activity, with a no-op that
 * allows every click as the fallback. Link taps report the dialog tag through onLinkClick and
 * leave the dialog open, while button clicks and cancels go through isAllowed and handleMessage.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanretix.android.auworldservice.R;

import app.analytics.AnalyticsScreen;
import app.logging.AuUtils;

/**
 * Uses linkListener instead of the inherited listener. The overridden resolveListener never sets
 * listener, so every callback here goes through linkListener.
 */
public class LinkMessageDialog extends MessageDialog {

    /**
     * Set by resolveListener when the dialog is created, and never null afterwards because a
     * default is supplied.
     */
    protected LinkListener linkListener;

    /**
     * Resource ids of zero or less become null strings; for example, negative 0 leaves only the
     * positive button. The icon stays a drawable id.
     */
    public static LinkMessageDialog createWithLinkResourcesCancelable(Context context, Fragment targetFragment,
                                                                      int icon, int title, int message, int messageLink, int positive, int negative, boolean cancelable, AnalyticsScreen screenName) {
        return createWithLinks(targetFragment, icon,
                (title > 0 ? context.getString(title) : null),
                (message > 0 ? context.getString(message) : null),
                (messageLink > 0 ? context.getString(messageLink) : null),
                (positive > 0 ? context.getString(positive) : null),
                (negative > 0 ? context.getString(negative) : null),
                cancelable, screenName);
    }

    public static LinkMessageDialog createWithLinkResources(Context context, Fragment targetFragment,
                                                            int icon, int title, int message, int messageLink, int positive, int negative, AnalyticsScreen screenName) {
        // The dialog is cancelable by default.
        return createWithLinkResourcesCancelable(context, targetFragment, icon, title, message, messageLink, positive, negative, true, screenName);
    }

    public static LinkMessageDialog createWithLinks(Fragment targetFragment,
                                                    int icon, String title, String message, String messageLink, String positive, String negative, boolean cancelable, AnalyticsScreen screenName) {
        LinkMessageDialog dialog = new LinkMessageDialog();
        dialog.setArguments(buildArgumentsWithLink(icon, title, message, messageLink, positive, negative, cancelable, screenName));
        // Uses request code 0, and the target fragment is also the first candidate for
        // linkListener.
        dialog.setTargetFragment(targetFragment, 0);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The inherited listener is null here, so only linkListener receives the cancel.
        super.onCancel(dialog);
        if (linkListener != null) {
            linkListener.handleMessage(getTag());
        }
    }

    @Override
    public void onClick(View view) {
        // Same button mapping as MessageDialog, but decided by linkListener.
        int id = (view.getId() == R.id.btn_dialog_negative ? Dialog.BUTTON_NEGATIVE : Dialog.BUTTON_POSITIVE);
        // linkListener is assigned only in onCreateDialog, so this relies on clicks arriving after
        // the dialog exists.
        if (linkListener.isAllowed(getTag(), id)) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unlike the parent, a missing message does not hide the body, so a link on its own is still
     * shown.
     */
    @Override
    protected View buildMessageView(LayoutInflater layoutInflater, ViewGroup container, Bundle args) {
        if (container == null) {
            return null;
        }
        View view = layoutInflater.inflate(R.layout.dialog_message_body_link, container, false);
        if (view != null) {
            String message = args.getString("KEY_MESSAGE", null);
            TextView textView = (TextView) view.findViewById(R.id.txt_message);
            if (message != null && textView != null) {
                textView.setText(message);
            }

            String messageLink = args.getString("KEY_MESSAGE_LINK", null);
            TextView textViewLink = (TextView) view.findViewById(R.id.txt_message_link);
            if (messageLink != null && textViewLink != null) {
                textViewLink.setText(messageLink);
                AuUtils.underlineText(textViewLink);
                // A tap only reports the tag; the dialog is not dismissed here.
                textViewLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linkListener.onLinkClick(LinkMessageDialog.this.getTag());
                    }
                });
            }
        }
        return view;
    }

    @Override
    protected View buildTitleView(LayoutInflater layoutInflater, ViewGroup container, Bundle args) {
        if (container == null) {
            return null;
        }
        View view = layoutInflater.inflate(R.layout.dialog_message_title_link, container, false);
        if (view != null) {
            int icon = args.getInt("KEY_TITLE_ICON", -1);
            String title = args.getString("KEY_TITLE", null);
            // The title section is kept when there is a title or a positive icon id; otherwise
            // null is returned and the parent hides the section. With an icon and no title the
            // text is set to null, leaving just the icon.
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

    @Override
    protected void resolveListener() {
        // Unlike the base lookup, this also checks the parent fragment and requires the
        // LinkListener type. A host that only implements ValueCallback therefore gets the no-op
        // default.
        linkListener = findTargetOfType(LinkListener.class, new LinkListener() {
            @Override
            public boolean isAllowed(String tag, int which) {
                return true;
            }

            @Override
            public void handleMessage(String tag) {
            }

            @Override
            public void onLinkClick(String tag) {
            }
        });
    }

    protected static Bundle buildArgumentsWithLink(int icon, String title, String message, String messageLink, String positive, String negative, boolean cancelable, AnalyticsScreen screenNameId) {
        // Reuses the parent's keys, so the inherited title, body and button builders read the same
        // bundle.
        Bundle args = MessageDialog.buildArguments(icon, title, message, positive, negative, cancelable, screenNameId);
        args.putString("KEY_MESSAGE_LINK", messageLink);
        return args;
    }

    /**
     * Adds link taps to the ValueCallback contract that handles buttons and cancel.
     */
    public interface LinkListener extends ValueCallback {
        void onLinkClick(String tag);
    }
}
