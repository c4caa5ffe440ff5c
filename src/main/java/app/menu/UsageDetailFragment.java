/*
 * Shows the usage detail screen. onCreateView sets up its toolbar, and onResume logs a usage
 * detail screen view to analytics on every resume.
 */
package app.menu;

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

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;

public class UsageDetailFragment extends BaseFragment {

	/*-----------------------------*
	 * Life Cycle
	 *-----------------------------*/

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_usage_detail, container, false);
		initToolbar(root);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		logEventSimple(AnalyticsScreen.UsageDetail);
	}
	/*-----------------------------*
	 * Tool bar
	 *-----------------------------*/

	private void initToolbar(View root) {
		View toolbarView = setupToolbar((Toolbar) root.findViewById(R.id.toolbar));

		((TextView) toolbarView.findViewById(R.id.toolbar_title)).setText(getString(R.string.menu_usage_detail_text));
		((TextView) toolbarView.findViewById(R.id.toolbar_title)).setTextColor(AuWorldService.getAppColor(R.color.white));
		toolbarView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whichever icon is shown, a tap finishes the host activity.
				getActivity().finish();
			}
		});
		((ImageView) toolbarView.findViewById(R.id.layout_back)).setImageResource(R.drawable.btn_toolbar_back);
		// With from_menu set in the arguments, the back icon is replaced by a close icon; missing
		// arguments or a missing key count as false.
		if (getArguments() != null && getArguments().getBoolean("from_menu", false)) {
			((ImageView) toolbarView.findViewById(R.id.layout_back)).setImageResource(R.drawable.btn_toolbar_close);
		}
	}
}
