/*
 * Base for the search screens: onCreate reads the search mode from the arguments, and
 * selectCountry checks that mode before opening a CountryRegionDetailFragment through
 * openCountryDetail, which subclasses may override to use another fragment manager. In Select mode
 * only a country whose carrier record has the WorldDataFlat charge type gets through; any other
 * shows a caution dialog instead.
 */
package app.menu;

import android.os.Bundle;

import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.model.CarrierInformation;

import app.analytics.AnalyticsScreen;
import app.base.BaseFragment;
import app.dialog.MessageDialog;

public class SearchModeBaseFragment extends BaseFragment {

	/**
	 * Set in onCreate; shouldSelectCountry switches on it, so it must be non-null before a country
	 * is selected.
	 */
	protected MenuSearchActivity.SearchMode searchMode;

	/**
	 * Set while a tap's screen change runs, so further taps wait; cleared when the screen resumes.
	 */
	private boolean busy;

	/**
	 * In Select mode a missing carrier record or any other charge type shows a dialog naming the
	 * country and returns false; every other mode passes.
	 */
	private boolean shouldSelectCountry(long countryRegionId) {

		switch (searchMode) {
			case Select: {
				CarrierInformation carrierInformation = AuWorldServiceOuterDBManagerHelper.getCarrierInformation(countryRegionId);

				if (carrierInformation == null || carrierInformation.getChargeType() != CarrierInformation.ChargeType.WorldDataFlat) {
					Object[] args = {AuWorldServiceOuterDBManagerHelper.getCountryRegionNameForSearch(countryRegionId)};
					MessageDialog.createWithStrings(null,
						R.drawable.icon_dialog_caution,
						getString(R.string.no_carrier_info_error_title),
						getString(R.string.no_carrier_info_error_message, args),
						getString(R.string.ok),
						null,
						AnalyticsScreen.ExcludedReservationArea)
						.show(getParentFragmentManager(), null);
					return false;
				}
				break;
			}
			default:
				break;
		}
		return true;
	}

	protected boolean selectCountry(long countryRegionId) {
		return selectCountryWithResult(countryRegionId, false);
	}

	/**
	 * Returns true whether the country was refused or opened. With withResult set, this fragment
	 * is removed from its parent manager before the detail opens.
	 */
	protected boolean selectCountryWithResult(long countryRegionId, boolean withResult) {

		if (!shouldSelectCountry(countryRegionId))
			return true;

		if (withResult)
			removeFragment(getParentFragmentManager(), this, 0);

		openCountryDetail(countryRegionId);

		return true;
	}

	/**
	 * By default the detail replaces the parent manager's container and is added to the back
	 * stack.
	 */
	protected void openCountryDetail(long countryRegionId) {
		replaceFragmentAndAddToBackStack(getParentFragmentManager(), R.id.container, CountryRegionDetailFragment.newInstance(searchMode, countryRegionId), null, 0);
	}


	protected boolean isBusy() {
		return busy;
	}

	protected void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public void onResume() {
		super.onResume();
		busy = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			searchMode = (MenuSearchActivity.SearchMode) arguments.getSerializable("key_menu_search_activity_mode");
		}
	}
}
