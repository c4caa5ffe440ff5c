/*
 * Builds the settings menu screen and routes each tapped item to another screen, a web page or a
 * data update. onCreateView inflates the layout, sets up the toolbar and collects into a MenuViews
 * holder the rows that are shown only in one network area. onResume recomputes their visibility on
 * every return to the screen. A data update is started for a result. onActivityResult turns that
 * result into one of two dialogs, and only the "update completed" dialog opens MainActivity when
 * the user answers it.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.analytics.AnalyticsScreen;
import app.base.BaseFragment;
import app.dialog.MessageDialog;
import app.dialog.ValueCallback;
import app.logging.DateFormatUtil;
import app.logging.Logger;
import app.network.NetworkAreaDetector;

import com.lanretix.android.auworldservice.InitializationActivity;
import com.lanretix.android.auworldservice.MainActivity;
import com.lanretix.android.auworldservice.MenuCheckSettingsActivity;
import com.lanretix.android.auworldservice.MenuNotifySettingActivity;
import com.lanretix.android.auworldservice.MenuPrivacyPolicyActivity;
import com.lanretix.android.auworldservice.MenuTermsOfServiceActivity;
import com.lanretix.android.auworldservice.MenuVersionInfoActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.StartLogoutActivity;
import com.lanretix.android.auworldservice.UpdateActivity;
import com.lanretix.android.auworldservice.application.AuWorldService;

/**
 * Serves as the click listener for every menu row and as the ValueCallback for the dialogs it
 * shows, telling them apart by their fragment tag.
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener, ValueCallback {

	////////////////////////////////////////////////////////////////////////
	// class
	private static class MenuViews {
		/**
		 * Rows that are shown or hidden together. Each one may be null if the layout lacks it,
		 * which setViewVisibility tolerates.
		 */
		View headerView;
		View checkSettingsView;
		View footerView;
		View deleteAuidView;
		View confirmAuidView;
		View logoutView;

		/**
		 * Applies one visibility value, such as View.VISIBLE or View.GONE, to all six rows,
		 * skipping any that are null.
		 */
		void setAllVisibility(final int visibility) {
			setViewVisibility(headerView, visibility);
			setViewVisibility(checkSettingsView, visibility);
			setViewVisibility(footerView, visibility);
			setViewVisibility(deleteAuidView, visibility);
			setViewVisibility(confirmAuidView, visibility);
			setViewVisibility(logoutView, visibility);
		}

		void setViewVisibility(final View view, final int visibility) {
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	// field
	private static final String TAG_DIALOG_UPDATE_COMPLETED = "tag_dialog_update_completed";
	/**
	 * Identifies the UpdateActivity launch so that onActivityResult can pick out its result from
	 * any other.
	 */
	private static final int REQUEST_CODE_RELOAD_DATA = 1;

	/**
	 * Stays null until onCreateView runs, so code that can run earlier must check it.
	 */
	private MenuViews views;

	////////////////////////////////////////////////////////////////////////
	// private
	private void initToolbar(final View rootView) {
		final Toolbar toolbar = rootView.findViewById(R.id.menu_toolbar);

		// The view returned by setupToolbar, not the Toolbar itself, is where the title and
		// back-icon children are looked up.
		final View toolbarView = setupToolbar(toolbar);

		// タイトルを設定
		TextView titleTextView = toolbarView.findViewById(R.id.toolbar_title);
		titleTextView.setText(getString(R.string.setting));
		titleTextView.setTextColor(AuWorldService.getAppColor(R.color.toolbar_title_menu));

		// アイコンもどるがMenuなので×に変更
		toolbarView.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing the host activity closes the whole settings screen rather than popping
				// back within it.
				getActivity().finish();
			}
		});

		((ImageView) toolbarView.findViewById(R.id.toolbar_back)).setImageResource(R.drawable.ic_close);
	}

	/**
	 * Only NETWORK_AREA_JAPAN makes the rows visible. ABROAD and NONE both hide them.
	 * getNetworkArea ignores airplane mode and Wi-Fi, so a Wi-Fi connection does not change the
	 * result.
	 */
	private void updateMenuVisibility() {

		// 国内の場合のみ表示する
		int visibility = NetworkAreaDetector.getNetworkArea() == NetworkAreaDetector.NetworkArea.NETWORK_AREA_JAPAN ? View.VISIBLE : View.GONE;

		// If this runs before onCreateView, there are no rows yet and nothing changes.
		if (views != null) {
			views.setAllVisibility(visibility);
		}
	}

	private void openMain() {
		// MainActivityを起動する
		Context context = getContext();

		Intent intent = MainActivity.createIntent(context);
		startActivity(intent);
	}

	private void showUpdateCompletedDialog() {
		// Uses the tag TAG_DIALOG_UPDATE_COMPLETED so that isAllowed and handleMessage can
		// recognise this dialog and open MainActivity.
		MessageDialog fragment = MessageDialog.createWithResourceIdsDefault(getContext(), this, R.drawable.ic_dialog_importat, R.string.message_title_update_completed, R.string.message_text_update_completed, android.R.string.ok, 0, AnalyticsScreen.CompleteDataUpdate);
		fragment.show(getFragmentManager(), TAG_DIALOG_UPDATE_COMPLETED);
	}

	private void showNoUpdateDialog() {
		MessageDialog fragment = MessageDialog.createWithResourceIdsDefault(getContext(), this, R.drawable.ic_dialog_importat, R.string.message_title_update_not_necessary, R.string.message_text_update_not_necessary, android.R.string.ok, 0, AnalyticsScreen.NoneUpdateData);
		// Shown with a null tag, so neither callback matches it and answering it leaves the user
		// on the menu.
		fragment.show(getFragmentManager(), null);
	}

	/**
	 * Returns true for every tag and button. Only for the update-completed dialog does it also
	 * open MainActivity.
	 */
	@Override
	public boolean isAllowed(String tag, int which) {

		if (DateFormatUtil.isEqual(TAG_DIALOG_UPDATE_COMPLETED, tag, false)) {
			// MainActivityを起動する
			openMain();
		}
		return true;
	}

	/**
	 * Applies the same tag check as isAllowed, so both dialog callback paths open MainActivity for
	 * the completed dialog.
	 */
	@Override
	public void handleMessage(String tag) {

		if (DateFormatUtil.isEqual(TAG_DIALOG_UPDATE_COMPLETED, tag, false)) {
			// MainActivityを起動する
			openMain();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		Logger.info("onActivityResult rrequestCode:" + requestCode + ",resultCode:" + resultCode + ", data:" + data);
		switch (requestCode) {
			case REQUEST_CODE_RELOAD_DATA:
				if (resultCode == Activity.RESULT_OK) {

					// データ更新
					if (data != null && data.hasExtra("key_extra_show_error_dialog")) {
						// The extra holds an UpdateActivity.UpdateResult. Any other Serializable
						// stored under this key would make the cast throw.
						UpdateActivity.UpdateResult updateResult = (UpdateActivity.UpdateResult) data.getSerializableExtra("key_extra_show_error_dialog");
						Logger.info("onActivityResult updateResult:" + updateResult);

						// Only Updated and Unnecessary show a dialog. Any other result, a missing
						// extra or a non-OK result code shows nothing.
						if (updateResult == UpdateActivity.UpdateResult.Updated) {
							showUpdateCompletedDialog();
						} else if (updateResult == UpdateActivity.UpdateResult.Unnecessary) {
							showNoUpdateDialog();
						}
					}
				}
				break;

			default:
				// Any request code other than REQUEST_CODE_RELOAD_DATA is handed to the base
				// fragment.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	////////////////////////////////////////////////////////////////////////
	// implements OnClickListener
	@Override
	public void onClick(View v) {

		/** 親のActivity */
		final Activity activity = getActivity();

		// Dispatches on the ID of the tapped view. Each case starts a screen or opens a page, and
		// unknown IDs are ignored.
		switch (v.getId()) {
			case R.id.close_button:
			case R.id.close_layout:
				activity.finish();
				break;

			case R.id.menu_section_1_item_1:
				Logger.info("item1_1");

				Intent reloadDataIntent = UpdateActivity.createIntent(activity, false, true);
				// Started for a result so that onActivityResult can report the update outcome in a
				// dialog.
				startActivityForResult(reloadDataIntent, REQUEST_CODE_RELOAD_DATA);
				break;

			case R.id.menu_section_1_item_2:
				Logger.info("item1_2");
				Intent initIntent = new Intent(activity, InitializationActivity.class);
				startActivity(initIntent);
				break;

			case R.id.menu_section_1_item_3:
				Logger.info("item1_3");
				Intent versionInfoIntent = new Intent(activity, MenuVersionInfoActivity.class);
				// The "from_menu" extra tells the target activity that it was opened from this
				// menu.
				versionInfoIntent.putExtra("from_menu", true);
				startActivity(versionInfoIntent);

				// Must be called right after startActivity so that the fade animations replace the
				// default transition.
				activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;

			case R.id.menu_section_1_item_4:
				Logger.info("item1_4");
				Intent checkSettingIntent = new Intent(activity, MenuCheckSettingsActivity.class);
				startActivity(checkSettingIntent);
				activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;

			case R.id.menu_section_1_item_5:
				Logger.info("item1_5");
				Intent intent = new Intent(activity, StartLogoutActivity.class);
				startActivity(intent);
				break;

			case R.id.menu_section_2_item_1:
				Logger.info("item2_1");
				startActivity(new Intent(activity, MenuNotifySettingActivity.class));
				break;

			case R.id.menu_section_2_item_2_1:
				Logger.info("item_auid_confirm");
				// Passes a fixed web address to openUrl instead of starting an activity in this
				// app.
				openUrl("https://connect.service.example/net/vwc/cca_lg_eu_nets/login?svc=charge&targeturl=https%3A%2F%2Fid.service.example%2Fid%2Fuserinfo%2Findex.html");
				break;

			case R.id.menu_section_2_item_2_2:
				Logger.info("item_auid_delete");
				openUrl("https://id.service.example/id/pc/help/setting/9.html");
				break;

			case R.id.menu_section_3_item_1:
				Logger.info("item3_termofservice");
				Intent termsIntent = new Intent(activity, MenuTermsOfServiceActivity.class);
				termsIntent.putExtra("from_menu", true);
				startActivity(termsIntent);
				activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;

			case R.id.menu_section_3_item_2:
				Logger.info("item3_privacy");
				final Intent privacyIntent = new Intent(activity, MenuPrivacyPolicyActivity.class);
				privacyIntent.putExtra("from_menu", true);
				startActivity(privacyIntent);
				activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;

			default:
				break;
		}
	}

	////////////////////////////////////////////////////////////////////////
	// extends Fragment
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_menu, container, false);

		// toolbar
		initToolbar(rootView);

		// 表示切替の対象
		views = new MenuViews();
		// Captures the rows whose visibility depends on the network area. Some of these rows are
		// also clickable and are wired further down.
		views.headerView = rootView.findViewById(R.id.menu_header);
		views.checkSettingsView = rootView.findViewById(R.id.menu_section_1_item_4);
		views.footerView = rootView.findViewById(R.id.menu_footer);
		views.deleteAuidView = rootView.findViewById(R.id.menu_section_2_item_2_2);
		views.confirmAuidView = rootView.findViewById(R.id.menu_section_2_item_2_1);
		views.logoutView = rootView.findViewById(R.id.menu_section_1_item_5);

		// Wires the rows that are always shown. The area-dependent rows are wired below through
		// the views holder.
		rootView.findViewById(R.id.menu_section_1_item_1).setOnClickListener(this);
		rootView.findViewById(R.id.menu_section_1_item_2).setOnClickListener(this);
		rootView.findViewById(R.id.menu_section_1_item_3).setOnClickListener(this);
		rootView.findViewById(R.id.menu_section_2_item_1).setOnClickListener(this);
		rootView.findViewById(R.id.menu_section_3_item_1).setOnClickListener(this);
		rootView.findViewById(R.id.menu_section_3_item_2).setOnClickListener(this);

		// 非表示のものあるので、ハンドルを取得しておく。
		views.checkSettingsView.setOnClickListener(this);

		// 非表示のものあるので、ハンドルを取得しておく。
		views.deleteAuidView.setOnClickListener(this);
		views.confirmAuidView.setOnClickListener(this);

		views.logoutView.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		logEventSimple(AnalyticsScreen.SettingApp);

		// Runs on every resume, so a network change made while another screen was open shows up
		// when the user comes back.
		updateMenuVisibility();
	}
}
