/*
 * Shows the service terms layout under a toolbar with a white title. Tapping the close icon
 * finishes the host activity; a true from_menu argument only changes its image to the menu glyph.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;

import app.base.BaseFragment;

public class ServiceTermsFragment extends BaseFragment {

	/**
	 * The title and close icon are looked up in the view setupToolbar returns, not in the inflated
	 * layout.
	 */
	private void initToolbar(View v) {
		Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

		View child = setupToolbar(toolbar);

		((TextView) child.findViewById(R.id.toolbar_title)).setText(getString(R.string.menu_head_service_terms));
		((TextView) child.findViewById(R.id.toolbar_title)).setTextColor(AuWorldService.getAppColor(R.color.text_color_white));

		child.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the activity whichever image the icon shows.
				ServiceTermsFragment.this.getActivity().finish();
			}
		});
		((ImageView) child.findViewById(R.id.ivClose)).setImageResource(R.drawable.ic_close);
		// Null arguments or a missing flag keep the close image.
		if (getArguments() != null && getArguments().getBoolean("from_menu", false)) {
			((ImageView) child.findViewById(R.id.ivClose)).setImageResource(R.drawable.ic_menu_black);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_service_terms, container, false);
		initToolbar(v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
