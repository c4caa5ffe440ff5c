/*
 * Shows one country or region as a two-tab detail screen nested inside a CountrySearchFragment: a
 * carrier tab (CarrierInfoFragment2) and a country tab (OverseasSafetyFragment), swapped into a
 * child container by the radio group's change callback. onCreate makes sure the carrier record
 * sits in the arguments, onCreateView wires the radio buttons and hides the parent's search
 * layout, and onViewReady binds the toolbar whose back and right icons onClick handles. The right
 * icon acts as a reload button and is visible only while the country tab is checked. A back press
 * on the country tab returns to the carrier tab instead of leaving the screen.
 */
package app.menu;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.db.outer.table.CountrySearchInformationTableInfo;
import com.lanretix.android.auworldservice.model.CarrierInformation;
import com.lanretix.android.auworldservice.model.CountryRegionInformation;

import app.base.CountryRegionFragment;
import app.logging.AuUtils;
import app.logging.Logger;

public class CountryRegionDetailFragment extends CountryRegionFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, OnCountrySelectedListener {

	/**
	 * Read from the arguments in onCreate and handed to the carrier tab's fragment.
	 */
	private MenuSearchActivity.SearchMode searchMode;
	/**
	 * Looked up in onViewReady; it stays null until then, which is why updateIndicator checks it.
	 */
	private ImageView countryIndicator;
	/**
	 * Both buttons are assigned in setupRadioButtons; updateIndicator, isCountrySelected and the
	 * back path read them, so they must not be used before the view exists.
	 */
	private RadioButton carrierButton;
	private RadioButton countryButton;


	/**
	 * Looks up the display name in the country search table for the given id, ordered by _id with
	 * a limit of one carried inside the order text. It returns an empty string when no row
	 * matches, and the finally block closes the cursor even if the query throws.
	 */
	private String queryCountryName(long countryRegionId) {
		Cursor cursor = null;
		try {
			AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(AuWorldService.getInstance());
			final String[] columns = {"country_region_name"};
			final String selection = "country_region_id = ?";
			final String[] selectionArgs = {
				String.valueOf(countryRegionId)};
			final String orderBy = "_id asc limit 1";
			cursor = dbManager.query(new CountrySearchInformationTableInfo(), columns, selection, selectionArgs, orderBy);
			String countryName = "";
			// A null cursor and an empty result both leave the name empty, which
			// resolveCountryName treats as a signal to fall back to the parcelled name.
			if (cursor != null && cursor.moveToFirst()) {
				int index;
				index = cursor.getColumnIndex("country_region_name");
				countryName = cursor.getString(index);
			}
			return countryName;
		} finally {
			AuUtils.closeQuietly(cursor);
		}
	}

	/**
	 * Stores only the mode and the id; onCreate adds the carrier record later, and a
	 * CountryRegionInformation under its own key is read by other methods but not set here.
	 */
	public static Fragment newInstance(MenuSearchActivity.SearchMode searchMode, long countryRegionId) {
		CountryRegionDetailFragment countryRegionDetailFragment = new CountryRegionDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("key_menu_search_activity_mode", searchMode);
		args.putLong("key_country_region_id", countryRegionId);
		countryRegionDetailFragment.setArguments(args);
		return countryRegionDetailFragment;
	}

	/**
	 * Prefers the database name and falls back to the parcel's name: a query result of "" or null
	 * uses the parcel's name, and with no parcel at all the result is an empty string.
	 */
	private String resolveCountryName() {

		String countryName = "";
		CountryRegionInformation countryRegionInfo = getArguments().getParcelable("key_country_region_information");

		if (countryRegionInfo != null) {
			String queriedName = queryCountryName(countryRegionInfo.getCountryRegionId());
			countryName = TextUtils.isEmpty(queriedName) ? countryRegionInfo.getCountryRegionName() : queriedName;
		}

		return countryName;
	}

	/**
	 * INVISIBLE rather than GONE keeps the icon's space in the toolbar. The null check matters
	 * because the first tab change can fire from onCreateView, before onViewReady has found the
	 * icon.
	 */
	private void updateIndicator() {

		if(countryIndicator != null) {

			int visibility = View.INVISIBLE;

			if(countryButton.isChecked()) {
				visibility = View.VISIBLE;
			}

			countryIndicator.setVisibility(visibility);
		}
	}


	/**
	 * Maps the parcel's stored image file name to a drawable of this package; getIdentifier
	 * returns 0 when no such drawable exists, and the layout's image is then left unchanged.
	 */
	private void loadCountryImage(View v) {
		// 国の画像をセットする
		CountryRegionInformation countryRegionInfo = getArguments().getParcelable("key_country_region_information");
		if (countryRegionInfo != null) {
			int resId = getResources().getIdentifier(countryRegionInfo.getStoredImageFileName(), "drawable",
				AuWorldService.getInstance().getPackageName());
			if (resId == 0)
				return;

			Drawable countryIcon = AuWorldService.getAppDrawable(resId);
			if (countryIcon != null) {
				((ImageView) v.findViewById(R.id.ivCountry)).setImageDrawable(countryIcon);
			}
		}
	}

	/**
	 * Requires the parent fragment to be a CountrySearchFragment or absent, since the cast fails
	 * for any other parent. GONE removes the search layout from the layout pass so the detail
	 * screen gets its space.
	 */
	private void hideParentSearchLayout() {
		// 自分の上は searchLayout が表示されているはずなので消す
		CountrySearchFragment parentFragment = (CountrySearchFragment) getParentFragment();
		if (parentFragment != null) {
			View searchLayout = parentFragment.getSearchLayout();
			if (searchLayout != null) {
				searchLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Both button fields are assigned and the change listener is attached before the carrier
	 * button is checked, so if the layout has not already checked it, setChecked(true) fires
	 * onCheckedChanged and loads the carrier tab at once.
	 */
	private void setupRadioButtons(View v) {
		// ラジオグループ
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radio_group_country_region_detail);
		radioGroup.setOnCheckedChangeListener(this);

		// ラジオボタン
		carrierButton = (RadioButton) v.findViewById(R.id.rb_country_region_detail_carrier);
		countryButton = (RadioButton) v.findViewById(R.id.rb_country_region_detail_country);

		carrierButton.setChecked(true);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.info("radiobutton clicked:" + view);
				if (view instanceof RadioButton) {
				}
			}
		};

		carrierButton.setOnClickListener(clickListener);
		countryButton.setOnClickListener(clickListener);
	}


	/**
	 * Comes from the arguments written by newInstance; getLong yields 0 when the key is missing.
	 */
	@Override
	protected long getRegionId() {
		return getArguments().getLong("key_country_region_id");
	}


	/**
	 * The initial tab change ran while the indicator was still null, so updateIndicator is called
	 * again after the header is bound to match the checked tab. Both listener slots receive this
	 * fragment, whose onClick handles the back and right icon ids.
	 */
	@Override
	protected void onViewReady(View view) {

		countryIndicator = (ImageView) view.findViewById(R.id.iv_toolbar_right_icon);

		String name = resolveCountryName();

		bindHeaderViews(view, name, null,
			AuWorldService.getAppDrawable(R.drawable.ic_menu_black),
			this,
			AuWorldService.getAppDrawable(R.drawable.ic_culture_caution_warning),
			this);

		updateIndicator();
	}


	/**
	 * Not a pure query: when the country tab is checked it switches back to the carrier tab and
	 * returns true, meaning the back press is consumed. Example: country tab shown, back tapped,
	 * carrier tab checked and activity back skipped; a second tap returns false.
	 */
	public boolean isCountrySelected() {
		boolean selected = countryButton.isChecked();
		if(selected) {
			carrierButton.setChecked(true);
		}
		return selected;
	}


	/**
	 * Forwards the id to whatever findHost returns for this interface; a null result drops the id.
	 */
	@Override
	public void onCountrySelected(long countryRegionId) {
		OnCountrySelectedListener listener = findHost(OnCountrySelectedListener.class, null);
		if(listener != null) {
			listener.onCountrySelected(countryRegionId);
		}
	}


	/**
	 * Syncs the reload icon first, then builds the fragment for the checked tab from the arguments
	 * and swaps it into the child container; an id matching neither button leaves the container as
	 * it is.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {

		updateIndicator();

		Fragment fragment = null;

		switch(id) {
		case R.id.rb_country_region_detail_carrier: {
			// Already stored in the arguments by onCreate.
			CarrierInformation carrierInformation = getArguments().getParcelable("key_carrier_information");
			fragment = CarrierInfoFragment2.newInstance(searchMode, carrierInformation);
		}
		break;

		case R.id.rb_country_region_detail_country: {
			CountryRegionInformation infoRegion = getArguments().getParcelable("key_country_region_information");
			fragment = OverseasSafetyFragment.newInstance(infoRegion);
		}
		break;
		}

		if (fragment != null)
			replaceFragmentWithTransition(getChildFragmentManager(), R.id.container_country_region_detail, fragment, 0);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {

		// On the country tab this only switches to the carrier tab; on the carrier tab the press
		// goes to the activity.
		case R.id.iv_toolbar_back_icon:
			// 国詳細の Back アイコンをクリック
			if (!isCountrySelected())
				getActivity().onBackPressed();
			break;

		// Finds the country tab's fragment in the child manager by its simple class name; if none
		// is there the tap does nothing.
		case R.id.iv_toolbar_right_icon:
			// 国詳細の Reload アイコンをクリック
			OverseasSafetyFragment fragment = ((OverseasSafetyFragment) getChildFragmentManager().findFragmentByTag(OverseasSafetyFragment.class.getSimpleName()));
			if (fragment != null) {
				fragment.refresh();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Resolves the carrier record once, from the arguments if present or else from the database by
	 * region id, and writes it back so onCheckedChanged can read it. Because the key is then
	 * present even with a null value, a recreated fragment skips the database lookup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			searchMode = (MenuSearchActivity.SearchMode) arguments.getSerializable("key_menu_search_activity_mode");

			CarrierInformation carrierInformation;

			if (arguments.containsKey("key_carrier_information")) {
				carrierInformation = arguments.getParcelable("key_carrier_information");
			}
			else {
				long countryRegionId = arguments.getLong("key_country_region_id");
				carrierInformation = AuWorldServiceOuterDBManagerHelper.getCarrierInformation(countryRegionId);
			}

			getArguments().putParcelable("key_carrier_information", carrierInformation);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_country_region_detail, container, false);

		setupRadioButtons(view);
		loadCountryImage(view);
		// Runs after radio setup, which may already have loaded the carrier tab into the child
		// container.
		hideParentSearchLayout();

		return view;
	}

}
