/*
 * Builds the version information screen. One text line joins the app version name with the current
 * and reserved versions of four outer database data types and the link, campaign and app
 * notification data versions. Five text views get their web, e-mail and phone text turned into
 * links. The close tap is handled by the host MenuVersionInfoActivity, the menu glyph replaces the
 * close image when the activity's intent carries from_menu, and each resume logs an analytics
 * screen event.
 */
package app.menu;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanretix.android.auworldservice.MenuVersionInfoActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.appnotification.AppNotificationManager;
import com.lanretix.android.auworldservice.campaigninfo.CampaignInfoManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.update.ReservedUpdateTask;
import com.lanretix.android.auworldservice.util.LinkInfoUtil;

import app.analytics.AnalyticsScreen;
import app.base.BaseFragment;
import app.logging.AuUtils;

public class VersionInfoFragment extends BaseFragment {

	/**
	 * Requires the host activity to be a MenuVersionInfoActivity, since the cast fails otherwise;
	 * the close behaviour is whatever listener that activity supplies.
	 */
	private void initToolbar(View v, boolean hamburgerMode) {
		Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(AuWorldService.getAppColor(R.color.action_bar_background_color));

		View child = setupToolbar(toolbar);

		((TextView) child.findViewById(R.id.toolbar_title)).setText(getString(R.string.menu_head_version_info));
		((TextView) child.findViewById(R.id.toolbar_title)).setTextColor(AuWorldService.getAppColor(R.color.text_color_white));

		ImageView closeIcon = (ImageView) child.findViewById(R.id.ivClose);
		MenuVersionInfoActivity closeClickActivity = (MenuVersionInfoActivity) this.getActivity();
		closeIcon.setOnClickListener(closeClickActivity.getCloseClickListener());

		// The close image is set first and then overridden in hamburger mode, so the flag changes
		// only the picture, not the listener.
		closeIcon.setImageResource(R.drawable.ic_close);
		if (hamburgerMode) {
			closeIcon.setImageResource(R.drawable.ic_menu_black);
		}
	}

	/**
	 * バージョン情報表示
	 */
	private void showVersionInfo(View v) {
		//アプリのバージョン
		String appendix = this.getString(R.string.menu_text_version_info_appendix, AuUtils.getVersionName(getContext()));

		//DBバージョン情報を取得
		int carrierInfoVersion = AuWorldServiceOuterDBManagerHelper.getDataVersion(AuWorldServiceOuterDBManager.DataType.CarrierInfo);
		// Each current version is read from the outer database helper, one data type per call.
		int countryRegionInfoVersion = AuWorldServiceOuterDBManagerHelper.getDataVersion(AuWorldServiceOuterDBManager.DataType.CountryRegionInfo);
		int countrySearchInfoVersion = AuWorldServiceOuterDBManagerHelper.getDataVersion(AuWorldServiceOuterDBManager.DataType.CountrySearchInfo);
		int areaInfoVersion = AuWorldServiceOuterDBManagerHelper.getDataVersion(AuWorldServiceOuterDBManager.DataType.AreaInfo);
		// Reserved versions come from ReservedUpdateTask. They appear after the colon, in the same
		// type order as the current versions.
		int carrierInfoReservedVersion = ReservedUpdateTask.getReservedDataVersion(getContext(), AuWorldServiceOuterDBManager.DataType.CarrierInfo);
		int countryRegionInfoReservedVersion = ReservedUpdateTask.getReservedDataVersion(getContext(), AuWorldServiceOuterDBManager.DataType.CountryRegionInfo);
		int countrySearchInfoReservedVersion = ReservedUpdateTask.getReservedDataVersion(getContext(), AuWorldServiceOuterDBManager.DataType.CountrySearchInfo);
		int areaInfoReservedVersion = ReservedUpdateTask.getReservedDataVersion(getContext(), AuWorldServiceOuterDBManager.DataType.AreaInfo);
		int linkInternetInfoVersion = LinkInfoUtil.getLinkInfoVersion();
		int campaignInfoVersion = CampaignInfoManager.getInstance(getContext()).getVersion();
		int appNotificationVersion = AppNotificationManager.getInstance(getContext()).getVersion();

		// バージョン表示
		String versionInfo = String.format("%s (%d.%d.%d.%d:%d.%d.%d.%d, %d, %d, %d)",
			appendix,
			carrierInfoVersion,
			countryRegionInfoVersion,
			countrySearchInfoVersion,
			areaInfoVersion,
			carrierInfoReservedVersion,
			countryRegionInfoReservedVersion,
			countrySearchInfoReservedVersion,
			areaInfoReservedVersion,
			linkInternetInfoVersion,
			campaignInfoVersion,
			appNotificationVersion);
		// The assembled line replaces the version number view's text.
		TextView versionText = (TextView) v.findViewById(R.id.tv_version_info_version_number);
		versionText.setText(versionInfo);


		// リンク
		TextView legalNoticeText = (TextView) v.findViewById(R.id.tv_version_info_legal_notice);
		// Linkify.ALL scans the view's current text for web, e-mail and phone patterns and makes
		// matches clickable; text with no match stays plain.
		Linkify.addLinks(legalNoticeText, Linkify.ALL);
		TextView privacyPolicyText = (TextView) v.findViewById(R.id.tv_version_info_privacy);
		Linkify.addLinks(privacyPolicyText, Linkify.ALL);
		TextView pointUseText = (TextView) v.findViewById(R.id.tv_version_info_point_use_service_contract);
		Linkify.addLinks(pointUseText, Linkify.ALL);
		TextView form = (TextView) v.findViewById(R.id.tv_version_info_feedback);
		Linkify.addLinks(form, Linkify.ALL);
		TextView contact = (TextView) v.findViewById(R.id.tv_version_info_contact);
		Linkify.addLinks(contact, Linkify.ALL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_version_info_2, container, false);
		// The hamburger flag comes from the host activity's intent extra, defaulting to false,
		// rather than from fragment arguments.
		initToolbar(v, this.getActivity().getIntent().getBooleanExtra("from_menu", false));
		showVersionInfo(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including returns from other screens, so the event can be logged
		// more than once per visit.
		logEventSimple(AnalyticsScreen.InformationAppVersion);
	}
}
