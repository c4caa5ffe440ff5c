/*
 * Shows one guidance page: a title, message, image, sub-message and an optional tappable link, all
 * given as resource ids in the fragment arguments. newInstance packs those ids plus a link URL and
 * two analytics enums into a Bundle, and newInstanceFromItem does the same from a
 * GuidancePageItem. onCreateView inflates the layout, binds the views, reads the arguments back
 * into fields and only then fills the views, so until the arguments are read the fields hold -1 or
 * null. onResume logs the page's screen name each time the page is resumed.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;

import com.lanretix.android.auworldservice.R;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;

public class GuidancePageFragment extends BaseFragment {

    public static GuidancePageFragment newInstance(int titleId, int messageId, int imageId, int submessageId, int linkMessageId, String linkUrl, AnalyticsEvent linkGaButton, AnalyticsScreen screenName) {
        GuidancePageFragment fragment = new GuidancePageFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_title_id", titleId);
        bundle.putInt("bundle_key_message_id", messageId);
        bundle.putInt("bundle_key_image_id", imageId);
        bundle.putInt("bundle_key_submessage_id", submessageId);
        bundle.putInt("bundle_key_linkmessage_id", linkMessageId);
        bundle.putString("bundle_key_link_url", linkUrl);
        bundle.putSerializable("bundle_key_link_ga_button", linkGaButton);
        bundle.putSerializable("bundle_key_screenname_id", screenName);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Reads the item's private fields directly, which Java allows because the nested class and
     * this method sit in the same top-level class.
     */
    public static GuidancePageFragment newInstanceFromItem(GuidancePageItem item) {
        return newInstance(
                item.titleId, item.messageId, item.imageId, item.submessageId, item.linkMessageId,
                item.linkUrl, item.linkGaButton, item.screenName);
    }

    private TextView titleView;
    private TextView messageView;
    private ImageView imageView;
    private TextView subMessageView;
    private TextView linkMessageView;

    /**
     * -1 is the "not set" marker: getInt falls back to it when a key is absent, and updateViews
     * tests for it on the image and the link.
     */
    private int titleId = -1;
    private int messageId = -1;
    private int imageId = -1;
    private int submessageId = -1;
    private int linkMessageId = -1;
    private String linkUrl = null;
    private AnalyticsEvent linkGaButton = null;
    private AnalyticsScreen screenName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guidance_page, null, false);
        bindViews(v);

        Bundle args = getArguments();
        if (args != null) {
            titleId = args.getInt("bundle_key_title_id", titleId);
            messageId = args.getInt("bundle_key_message_id", messageId);
            imageId = args.getInt("bundle_key_image_id", imageId);
            submessageId = args.getInt("bundle_key_submessage_id", submessageId);
            linkMessageId = args.getInt("bundle_key_linkmessage_id", linkMessageId);
            linkUrl = args.getString("bundle_key_link_url", linkUrl);
            linkGaButton = (AnalyticsEvent) args.getSerializable("bundle_key_link_ga_button");
            screenName = (AnalyticsScreen) args.getSerializable("bundle_key_screenname_id");
        }

        // Must run after the arguments are read; called earlier it would fill the views from the
        // -1 and null defaults.
        updateViews();

        return v;
    }

    private void bindViews(View v) {
        if (v == null) {
            return;
        }
        titleView = v.findViewById(R.id.titleText);
        imageView = v.findViewById(R.id.GuidancePage_Image);
        messageView = v.findViewById(R.id.messageText);
        subMessageView = v.findViewById(R.id.GuidancePage_SubMessage);
        linkMessageView = v.findViewById(R.id.GuidancePage_LinkMessage);
    }

    private void updateViews() {
        if (titleView != null) {
            titleView.setText(titleId);
        }
        if (messageView != null) {
            messageView.setText(messageId);
        }
        if (imageView != null) {
            // An imageId of -1 clears the image instead of passing that value to setImageResource.
            if (imageId != -1) {
                imageView.setImageResource(imageId);
            } else {
                imageView.setImageBitmap(null);
            }
        }
        if (subMessageView != null) {
            subMessageView.setText(submessageId);
        }

        // The link row is filled only when the view exists and a link message id was given; pages
        // made with the five-argument GuidancePageItem constructor have -1 here, so the row keeps
        // its layout state and gets no listener.
        if (linkMessageView != null && linkMessageId != -1) {
            linkMessageView.setText(linkMessageId);
            // Without a URL the text is shown but is not clickable. With one, a click logs the
            // analytics event first, when one was given, and then opens the URL through openUrl.
            if (linkUrl != null) {
                linkMessageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (linkGaButton != null) {
                            logEvent(linkGaButton);
                        }
                        openUrl(linkUrl);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Inside GuidancePagerFragment, whose adapter resumes only the current page, this records
        // one screen view each time a page comes into view rather than when neighbouring pages are
        // created.
        if (screenName != null) {
            logEventSimple(screenName);
        }
    }

    /**
     * Holds the eight values a page needs; the five-argument constructor sets linkMessageId to -1
     * and the link URL and analytics event to null, which gives a page without a link.
     */
    public static class GuidancePageItem {
        public GuidancePageItem(int titleId, int messageId, int imageId, int submessageId, AnalyticsScreen screenName) {
            this(titleId, messageId, imageId, submessageId, -1, null, null, screenName);
        }

        public GuidancePageItem(int titleId, int messageId, int imageId, int submessageId, int linkMessageId, String linkUrl, AnalyticsEvent linkGaButton, AnalyticsScreen screenName) {
            this.titleId = titleId;
            this.messageId = messageId;
            this.imageId = imageId;
            this.submessageId = submessageId;
            this.linkMessageId = linkMessageId;
            this.linkUrl = linkUrl;
            this.linkGaButton = linkGaButton;
            this.screenName = screenName;
        }

        private int titleId;
        private int messageId;
        private int imageId;
        private int submessageId;
        private int linkMessageId;
        private String linkUrl;
        private AnalyticsEvent linkGaButton;
        private AnalyticsScreen screenName;
    }
}
