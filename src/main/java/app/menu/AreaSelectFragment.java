/*
 * Shows seven region panels and opens the country detail screen for the tapped region.
 * onCreateView inflates the layout and sets up the toolbar. onViewCreated then looks up each panel
 * and makes this fragment its click listener. onClick maps the tapped view's id to a numeric area
 * code and hands it to openAreaDetail, which passes it to the detail activity as a long extra. The
 * detail side has to read it with the same key.
 */
package app.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseFragment;
import app.logging.Logger;

import com.lanretix.android.auworldservice.MenuCorrespondingCountriesDetailActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;

/**
 * Implements OnClickListener itself so a single onClick handles every region panel, telling them
 * apart by view id.
 */
public class AreaSelectFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * These panel references are null until onViewCreated fills them in.
	 */
	private RelativeLayout asiaLayout;
	private RelativeLayout oceaniaLayout;
	private RelativeLayout africaLayout;
	private RelativeLayout europeLayout;
	private RelativeLayout midEastLayout;
	private RelativeLayout northAmericaLayout;
	private RelativeLayout southAmericaLayout;

	/*-----------------------------*
	 * Life Cycle
	 *-----------------------------*/

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_area_select, container, false);
		initToolbar(root);

		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.asiaLayout = view.findViewById(R.id.asia_layout);
		this.oceaniaLayout = view.findViewById(R.id.oceania_layout);
		this.africaLayout = view.findViewById(R.id.africa_layout);
		this.europeLayout = view.findViewById(R.id.europe_layout);
		this.northAmericaLayout = view.findViewById(R.id.northamerica_layout);
		this.southAmericaLayout = view.findViewById(R.id.southamerica_layout);
		// This field holds the southamerica_alt_layout view, so taps on it reach onClick under
		// that id and open area 5.
		this.midEastLayout = view.findViewById(R.id.southamerica_alt_layout);

		// All seven panels share this fragment as their listener; a panel left out here would
		// ignore taps.
		this.asiaLayout.setOnClickListener(this);
		this.oceaniaLayout.setOnClickListener(this);
		this.africaLayout.setOnClickListener(this);
		this.europeLayout.setOnClickListener(this);
		this.northAmericaLayout.setOnClickListener(this);
		this.southAmericaLayout.setOnClickListener(this);
		this.midEastLayout.setOnClickListener(this);
	}


	/*-----------------------------*
	 * Tool bar
	 *-----------------------------*/

	private void initToolbar(View root) {
		// setupToolbar comes from the base fragment and returns the toolbar view whose title and
		// back button are customised below.
		View toolbarView = setupToolbar((Toolbar) root.findViewById(R.id.toolbar));

		((TextView) toolbarView.findViewById(R.id.toolbar_title)).setText(getString(R.string.menu_corresponding_countries_text));
		((TextView) toolbarView.findViewById(R.id.toolbar_title)).setTextColor(AuWorldService.getAppColor(R.color.white));
		toolbarView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes the whole host activity rather than only this fragment.
				getActivity().finish();
			}
		});
		((ImageView) toolbarView.findViewById(R.id.layout_back)).setImageResource(R.drawable.btn_toolbar_back);
	}


	/*-----------------------------*
	 * Transition
	 *-----------------------------*/

	private void openAreaDetail(long area){
		// The area code goes into the extra "whats_area" as a long; for example, tapping the Asia
		// panel sends 1.
		Intent intent = new Intent(getActivity(), MenuCorrespondingCountriesDetailActivity.class);
		intent.putExtra("whats_area", area);
		AreaSelectFragment.this.startActivity(intent);
		// Called after startActivity so the slide-in and fade-out animations apply to the
		// transition just started.
		AreaSelectFragment.this.getActivity().overridePendingTransition(R.anim.transition_right_left_in, R.anim.transition_fade_out);
	}

	/*-----------------------------*
	 * Listener
	 *-----------------------------*/
	@Override
	public void onClick(View v) {
		// The menu close and back buttons close the host activity, the same as the toolbar back button.
		switch (v.getId()) {
			case R.id.menu_btn_close:
				getActivity().finish();
				break;
			case R.id.menu_btn_back:
				getActivity().finish();
				break;
			// Codes do not follow panel order: asia 1, africa 2, oceania 3, europe 4,
			// southamerica_alt 5, southamerica 6, northamerica 7.
			case R.id.asia_layout:
				Logger.info("asia_layout");
				openAreaDetail(1);
				break;
			case R.id.oceania_layout:
				Logger.info("oceania_layout");
				openAreaDetail(3);
				break;
			case R.id.africa_layout:
				Logger.info("africa_layout");
				openAreaDetail( 2);
				break;
			case R.id.europe_layout:
				Logger.info("europe_layout");
				openAreaDetail( 4);
				break;
			// This is the id held by midEastLayout.
			case R.id.southamerica_alt_layout:
				Logger.info("southamerica_layout");
				openAreaDetail( 5);
				break;
			case R.id.northamerica_layout:
				Logger.info("northamerica_layout");
				openAreaDetail( 7);
				break;
			case R.id.southamerica_layout:
				Logger.info("southamerica_layout");
				openAreaDetail( 6);
				break;
		}
	}
}
