/*
 * Shows one app notification picked by id: title, optional image, message, an optional "don't show
 * again" checkbox, a detail-link button and an action button. onCreate fetches the
 * AppNotificationManager singleton, and onCreateView binds the views and passes the id from the
 * arguments to showContent, which looks up the content and fills the views. The action button
 * records the id as shown when the checkbox is visible and ticked, then hands the id to the host
 * activity if it implements OnNotificationActionListener. onResume logs a screen event carrying
 * the notification title.
 */
package app.menu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseFragment;
import app.logging.Logger;
import app.network.NetworkAreaDetector;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.appnotification.AppNotificationInfo;
import com.lanretix.android.auworldservice.appnotification.AppNotificationManager;
import com.lanretix.android.auworldservice.ui.CheckBoxWithText;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;

import java.util.HashMap;

public class NotificationDetailFragment extends BaseFragment {
    private AppNotificationManager notificationService;
    private TextView titleView = null;
    private TextView messageView = null;
    private ImageView imageView = null;
    private CheckBoxWithText nextCheckBox = null; // “このお知らせを次回以降表示しない”
    private View detailView = null;
    private View actionView = null;

    /**
     * Stays null until showContent finds the content; while it is null, onResume reports an empty
     * title.
     */
    private AppNotificationInfo.Content content = null;
    private boolean showNextCheckBox = true; // “このお知らせを次回以降表示しない”を表示するか否か
    private boolean checkAreaForDetail = true; // 詳細ボタンを押せる地域を制御するか否か

    /**
     * onCreateView reads contentId back with -1 as the fallback when the key is missing.
     */
    public static NotificationDetailFragment newInstance(int contentId, boolean visibleNextShowCheckbox, boolean checkAreaForDetail) {
        NotificationDetailFragment fragment = new NotificationDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_notification_id", contentId);
        bundle.putBoolean("bundle_key_visible_nextshowcheckbox", visibleNextShowCheckbox);
        bundle.putBoolean("bundle_key_check_area_for_detail", checkAreaForDetail);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here because onCreateView, which runs after onCreate, calls showContent and needs
        // the manager there.
        notificationService = AppNotificationManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification_detail, null);

        bindViews(v);

        Bundle args = getArguments();
        // Without arguments showContent is never called, so the views keep their layout state and
        // no click listeners are attached.
        if (args != null) {
            int contentId = args.getInt("bundle_key_notification_id", -1);
            showNextCheckBox = args.getBoolean("bundle_key_visible_nextshowcheckbox", showNextCheckBox);
            checkAreaForDetail = args.getBoolean("bundle_key_check_area_for_detail", checkAreaForDetail);

            showContent(contentId);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The anonymous HashMap does the title lookup in its initializer; a missing content and a
        // null title both become an empty string.
        HashMap<String, String> details = new HashMap<String, String>() {
            {
                String title = "";
                if (content != null) {
                    title = content.getTitle();
                }
                if (title == null) {
                    title = "";
                }

                put("notificationTitle", title);
            }
        };

        logEventWithParams(AnalyticsScreen.NotificationDetail, details);
    }

    private boolean isCheckboxChecked() {
        // A missing checkbox view counts as unchecked.
        return nextCheckBox != null ? nextCheckBox.isChecked() : false;
    }

    private void showContent(int contentId) {
        Logger.info("contentId:" + contentId);

        AppNotificationInfo.Content content = notificationService.getContent(contentId);
        // An unknown id leaves the views as inflated and attaches no listeners, so neither button
        // reacts to clicks.
        if (content == null) {
            return;
        }
        this.content = content;

        Logger.info("content:" + content);

        if (titleView != null) {
            titleView.setText(content.getTitle());
        }

        if(imageView != null){
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(content.getImageUrl())) {
                bitmap = notificationService.getImage(content.getImageUrl());
                if (bitmap != null) {
                    Logger.info("bitmap width" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
                }
            }
            // The image shows only when the URL is non-empty and getImage returned a bitmap;
            // otherwise it is GONE and takes no space.
            int visibility = bitmap != null ? View.VISIBLE : View.GONE;

            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(visibility);
        }

        if (messageView != null) {
            messageView.setText(content.getMessage());
        }

        int checkboxVisibility = showNextCheckBox ? View.VISIBLE : View.GONE;
        if (nextCheckBox != null) {
            nextCheckBox.setVisibility(checkboxVisibility);
        }

        if (detailView != null) {
            final String linkUrl = content.getLinkUrl();
            int detailLinkVisibility = View.VISIBLE;
            // Example: with a link and checkAreaForDetail true, the button shows only while
            // NetworkAreaDetector reports NETWORK_AREA_JAPAN; with checkAreaForDetail false, only
            // an empty link hides it.
            if (TextUtils.isEmpty(linkUrl) ||
                    (checkAreaForDetail &&
                            NetworkAreaDetector.getNetworkArea() != NetworkAreaDetector.NetworkArea.NETWORK_AREA_JAPAN)) {
                detailLinkVisibility = View.GONE;
            }

            detailView.setVisibility(detailLinkVisibility);

            // The listener is attached even when the button is hidden, and it uses the linkUrl
            // captured here rather than rereading the content on click.
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent(AnalyticsEvent.NotificationDetail_DetailInformation);
                    openUrl(linkUrl);
                }
            });
        }

        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fragment with no activity ignores the click before anything is recorded.
                    final FragmentActivity activity =  getActivity();
                    if (activity == null) {
                        return;
                    }

                    // Checking showNextCheckBox as well means a checked state on a hidden checkbox
                    // is ignored.
                    if(showNextCheckBox && isCheckboxChecked()){
                        notificationService.addShownId(contentId);
                    }

                    // The host activity decides what the action does; if it does not implement the
                    // interface, nothing further happens, though the id may already have been
                    // recorded above.
                    if(activity instanceof OnNotificationActionListener) {
                        ((OnNotificationActionListener)activity).onContentAction(contentId);
                    }
                }
            });
        }
    }

    private void bindViews(View v) {
        if (v == null) {
            return;
        }

        titleView = v.findViewById(R.id.titleText);
        imageView = v.findViewById(R.id.NotificationDetail_Image);
        messageView = v.findViewById(R.id.messageText);
        nextCheckBox = v.findViewById(R.id.NotificationDetail_NextCheckBox);
        detailView = v.findViewById(R.id.NotificationDetail_DetailButton);
        actionView = v.findViewById(R.id.NotificationDetail_CloseButton);
    }

    /**
     * Implemented by the host activity to receive the notification id when the action button is
     * pressed.
     */
    public interface OnNotificationActionListener{
        public void onContentAction(int contentId);
    }
}
