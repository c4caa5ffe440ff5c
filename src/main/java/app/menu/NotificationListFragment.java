/*
 * Lists the app notifications that apply when the view is created, sorted by start date, and opens
 * a tapped one in its own activity. onCreateView sets up the toolbar, whose back handler comes
 * from the host activity, and then loads the list once; onResume only logs the screen and does not
 * reload. Contents come from the AppNotificationManager singleton, are filtered by
 * getAppNotificationContents for the current date and sorted, then shown through
 * NotificationListAdapter, with the empty view shown instead when nothing is left.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseFragment;

import com.lanretix.android.auworldservice.AppNotificationActivity;
import com.lanretix.android.auworldservice.AppNotificationListActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.appnotification.AppNotificationInfo;
import com.lanretix.android.auworldservice.appnotification.AppNotificationManager;
import com.lanretix.android.auworldservice.ui.MenuItemView;

import app.analytics.AnalyticsScreen;

import java.util.Date;
import java.util.List;

public class NotificationListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification_list, container, false);

        // The host activity's "from_menu" intent extra chooses the back icon; a missing extra
        // counts as false.
        setupToolbar(v, getActivity().getIntent().getBooleanExtra("from_menu", false));

        loadNotifications(v);

        return v;
    }

    private void setupToolbar(View parent, boolean fromMenu){
        Toolbar toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(AuWorldService.getAppColor(R.color.toolbar_background));

        View toolbarView = setupToolbar(toolbar);

        ((TextView) toolbarView.findViewById(R.id.primaryText)).setText(getString(R.string.Notifications_Notifications));
        ((TextView) toolbarView.findViewById(R.id.primaryText)).setTextColor(AuWorldService.getAppColor(R.color.white));

        ImageView btn = (ImageView) toolbarView.findViewById(R.id.toolbarBackButton);
        // The cast requires the host to be an AppNotificationListActivity, since that activity
        // supplies the back click listener.
        btn.setOnClickListener(((AppNotificationListActivity)getActivity()).getBackClickListener());
        btn.setImageResource(R.drawable.actionbar_ic_back);
        // The default icon is set first and replaced only when the screen was opened from the
        // menu.
        if(fromMenu)
        {
            btn.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        logEventSimple(AnalyticsScreen.NotificationList);
    }

    private void loadNotifications(View parent) {
        ListView view = parent.findViewById(R.id.list);
        View emptyView = parent.findViewById(R.id.empty);

        AppNotificationManager notificationService = AppNotificationManager.getInstance(getContext());

        // The current time goes to getAppNotificationContents with the context, so the set shown
        // is fixed when the view is built.
        Date targetDate = new Date();
        AppNotificationInfo info = notificationService.getInfo();
        List<AppNotificationInfo.Content> contents = null;

        // A null info leaves contents null, which the check below treats the same as an empty
        // list.
        if (info != null) {
            contents = info.getAppNotificationContents(getContext(), targetDate);
            // contents becomes whatever list sortContentListByStartDate returns, and that list is
            // what the adapter receives.
            contents = AppNotificationInfo.sortContentListByStartDate(contents);
        }

        int listVisibility = View.GONE;
        int emptyVisibility = View.VISIBLE;
        // Example: with three contents the adapter is bound, the list is VISIBLE and the empty
        // view GONE; with zero or null contents the list is GONE and the empty view VISIBLE.
        if (contents != null && contents.size() > 0) {
            bindList(view, contents);
            listVisibility = View.VISIBLE;
            emptyVisibility = View.GONE;
        }

        if (view != null) {
            view.setVisibility(listVisibility);
        }

        if (emptyView != null) {
            emptyView.setVisibility(emptyVisibility);
        }
    }

    private void openNotification(AppNotificationInfo.Content content) {
        if (content == null) {
            return;
        }

        // Only the notification id goes into the intent, not the content object.
        int contentId = content.getAppNotificationId();
        startActivity(AppNotificationActivity.createIntentWithId(getContext(), contentId));
    }

    private void bindList(ListView listView, List<AppNotificationInfo.Content> contents) {
        if (listView == null || contents == null) {
            return;
        }

        NotificationListAdapter adapter = new NotificationListAdapter(getContext(), contents);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, which returns null out of
                // range, and openNotification ignores null.
                AppNotificationInfo.Content content = (AppNotificationInfo.Content) parent.getItemAtPosition(position);
                openNotification(content);
            }
        });
    }

    /**
     * Inner class holding the list it was given; nothing here changes that list, so showing
     * different contents needs a new adapter.
     */
    public class NotificationListAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<AppNotificationInfo.Content> contents;

        public NotificationListAdapter(Context context, List<AppNotificationInfo.Content> contents) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.contents = contents;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return contents != null ? contents.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;

            if (contents != null) {
                if (position >= 0 && position < contents.size()) {
                    item = contents.get(position);
                }
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            AppNotificationInfo.Content content = (AppNotificationInfo.Content) getItem(position);

            // Rows are identified by notification id; a position with no item gives 0.
            return content != null ? content.getAppNotificationId() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new row is inflated only when the list offers
            // none.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notificationlist, parent, false);
            }

            // Only a row whose root is a MenuItemView receives the title; any other view is
            // returned unchanged.
            if (convertView != null && convertView instanceof MenuItemView) {
                AppNotificationInfo.Content content = (AppNotificationInfo.Content) getItem(position);
                String title = content != null ? content.getTitle() : null;

                MenuItemView menuItemView = (MenuItemView) convertView;
                menuItemView.setText(title);
            }

            return convertView;
        }
    }
}
