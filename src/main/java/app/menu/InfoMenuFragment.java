/*
 * Shows an info menu with two entries. One opens an external link that is looked up at tap time,
 * and the other opens the notification list screen. onCreateView builds the toolbar and wires both
 * entries to this fragment's onClick. onResume reports a notification screen view to analytics
 * each time the fragment comes to the foreground.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.analytics.AnalyticsScreen;
import app.base.BaseFragment;
import app.logging.Logger;

import com.lanretix.android.auworldservice.AppNotificationListActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.util.LinkInfoUtil;

public class InfoMenuFragment extends BaseFragment implements View.OnClickListener {

	/*-----------------------------*
	 * Life Cycle
	 *-----------------------------*/

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_info_menu, container, false);

		initToolbar(root);
		root.findViewById(R.id.item1_1).setOnClickListener(this);
		root.findViewById(R.id.item2_1).setOnClickListener(this);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the notification list logs the screen again.
		logEventSimple(AnalyticsScreen.Notification);
	}

	/*-----------------------------*
	 * Tool bar
	 *-----------------------------*/

	private void initToolbar(View root) {
		View toolbarView = setupToolbar((Toolbar) root.findViewById(R.id.toolbar));

		((TextView) toolbarView.findViewById(R.id.toolbar_title)).setText(getString(R.string.object_info));
		((TextView) toolbarView.findViewById(R.id.toolbar_title)).setTextColor(AuWorldService.getAppColor(R.color.white));
		// Back finishes the host activity instead of popping this fragment.
		toolbarView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		((ImageView) toolbarView.findViewById(R.id.layout_back)).setImageResource(R.drawable.btn_toolbar_back);
	}

	/*-----------------------------*
	 * Listener
	 *-----------------------------*/

	@Override
	public void onClick(View v) {
		// Read once up front; every case below uses it, so the fragment must still be attached, or
		// getActivity() returns null.
		Activity activity = getActivity();
		switch (v.getId()) {
			// The menu close and back buttons close the host activity.
			case R.id.menu_btn_close:
			case R.id.menu_btn_back:
				activity.finish();
				break;
			case R.id.item1_1:
				Logger.info("item1_1");
				// The link is looked up at tap time. When it comes back null, the tap is only
				// logged and nothing opens.
				String infoUrl = LinkInfoUtil.getLinkUrl(LinkInfoUtil.LinkType.TypeAuInfo);
				Logger.info("linkInfo au info:"+infoUrl);
				if ( infoUrl != null ) {
					openUrl(infoUrl);
				}
				break;
			case R.id.item2_1:
				Logger.info("item2_1");
				// The notification list intent is built by that activity's own factory, which
				// receives true as its second argument.
				Intent intent = AppNotificationListActivity.createIntent(getContext(), true);
				startActivity(intent);
				// Must follow startActivity so the custom animations apply to this transition.
				activity.overridePendingTransition(R.anim.transition_right_left_in, R.anim.transition_fade_out);
				break;
		}
	}
}
