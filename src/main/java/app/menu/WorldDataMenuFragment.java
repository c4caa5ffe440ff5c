/*
 * Builds a menu whose entries open two detail activities or an external link, all routed through
 * one onClick by view id. onCreateView sets up the toolbar and registers this fragment as the
 * listener on all three entries. Both detail activities are started with a from_menu extra set to
 * true. UsageDetailFragment checks a key of the same name in its arguments to choose a close icon.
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

import app.base.BaseFragment;
import app.logging.Logger;

import com.lanretix.android.auworldservice.MenuWorldDataDetailActivity;
import com.lanretix.android.auworldservice.MenuWorldDoubleDetailActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.util.LinkInfoUtil;

/**
 * Menu with three entries. item1_1 opens the world data detail screen, item1_2 the notes on use
 * and item1_3 opens the how-to-use link.
 */
public class WorldDataMenuFragment extends BaseFragment implements View.OnClickListener {

	/*-----------------------------*
	 * Life Cycle
	 *-----------------------------*/

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_world_data_menu, container, false);
		initToolbar(root);

		root.findViewById(R.id.item1_1).setOnClickListener(this);
		root.findViewById(R.id.item1_2).setOnClickListener(this);
		root.findViewById(R.id.item1_3).setOnClickListener(this);
		return root;
	}

	@Override
	public void onResume() {
		// Only calls super; unlike the other menu fragments, no analytics event is logged here.
		super.onResume();
	}

	/*-----------------------------*
	 * Tool bar
	 *-----------------------------*/

	private void initToolbar(View root) {
		View toolbarView = setupToolbar((Toolbar) root.findViewById(R.id.toolbar));

		((TextView) toolbarView.findViewById(R.id.toolbar_title)).setText(getString(R.string.menu_item1));
		((TextView) toolbarView.findViewById(R.id.toolbar_title)).setTextColor(AuWorldService.getAppColor(R.color.white));
		// Back finishes the host activity rather than popping this fragment.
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
		// Fetched once for all cases; if the fragment is detached this is null and the cases below
		// would fail.
		Activity activity = getActivity();
		switch (v.getId()) {
			// The menu close and back buttons close the host activity.
			case R.id.menu_btn_close:
			case R.id.menu_btn_back:
				activity.finish();
				break;

			case R.id.item1_1:
				Logger.info("item1_1");
				Intent intent = new Intent(activity, MenuWorldDataDetailActivity.class);
				// Marks the launch with a from_menu extra set to true; item1_2 sets the same
				// extra.
				intent.putExtra("from_menu", true);
				startActivity(intent);
				// Must come after startActivity so the animations apply to the launch just made.
				activity.overridePendingTransition(R.anim.transition_right_left_in, R.anim.transition_fade_out);
				break;
			case R.id.item1_2:
				Logger.info("item1_2");
				Intent noticeIntent = new Intent(activity, MenuWorldDoubleDetailActivity.class);
				noticeIntent.putExtra("from_menu", true);
				startActivity(noticeIntent);
				activity.overridePendingTransition(R.anim.transition_right_left_in, R.anim.transition_fade_out);
				break;
			case R.id.item1_3:
				Logger.info("item1_3");
				// The link is resolved at tap time; a null result leaves the tap with no effect
				// beyond the log line.
				String linkUrl = LinkInfoUtil.getLinkUrl(LinkInfoUtil.LinkType.TypeHowToUse);
				if ( linkUrl != null ) {
					openUrl(linkUrl);
				}
				break;

		}
	}
}
