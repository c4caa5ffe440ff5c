/*
 * Hosts a search bar above a child container that first shows MenuSearchMapFragment. Tapping a
 * search hit goes through the base class's selectCountry, and the overridden openCountryDetail
 * stacks a CountryRegionDetailFragment into the same child container. Picks reported through
 * onCountrySelected go on to the host's SelectionListener. isBackHandled unwinds this screen one
 * step per back press.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.model.AreaInformation;
import com.lanretix.android.auworldservice.ui.SearchLayout;

import app.logging.Logger;

public class CountrySearchFragment extends SearchModeBaseFragment implements OnCountrySelectedListener {

	/**
	 * Found in onActivityCreated; until then selections reported to onCountrySelected are dropped.
	 */
	private SelectionListener listener;
	private String title;
	/**
	 * Starts at 0 and is overwritten from the arguments in onCreateView; it is echoed back through
	 * onItemSelected.
	 */
	private int requestCode;
	private SearchLayout searchLayout;
	/**
	 * Consumed once by onResume, which resets it.
	 */
	private boolean reloadRequired;

	public interface SelectionListener {
		boolean onItemSelected(boolean isCountry, int requestCode, long countryRegionId);
	}

	/**
	 * The title is stored only when non-null, so onCreateView then reads null. A given target
	 * fragment is attached with request code 0; the requestCode parameter travels separately in
	 * the arguments.
	 */
	public static CountrySearchFragment newInstance(MenuSearchActivity.SearchMode searchMode, Fragment target, String title, int requestCode, boolean launchedInitialSetting) {
		CountrySearchFragment fragment = new CountrySearchFragment();
		Bundle args = new Bundle();
		args.putSerializable("key_menu_search_activity_mode", searchMode);
		args.putInt("key_requestCode", requestCode);
		if (title != null) {
			args.putString("key_title", title);
		}
		args.putBoolean("key_launched_initial_setting", launchedInitialSetting);
		fragment.setArguments(args);
		if (target != null) {
			fragment.setTargetFragment(target, 0);
		}
		return fragment;
	}

	private boolean hasBackStack(FragmentManager manager) {
		return manager.getBackStackEntryCount() > 0;
	}

	private void setupSearchLayout(View v) {
		searchLayout = (SearchLayout) v.findViewById(R.id.search_layout_country_search);
		// Null hits are ignored; others pass through the mode check in selectCountry.
		searchLayout.setOnSearchItemClickListener(new SearchLayout.SearchItemClickListener() {
			@Override
			public void onSearchItemClick(AreaInformation item) {
				if (item != null) {
					selectCountry(item.getCountryRegionId());
				}
			}
		});
	}

	/**
	 * Unlike the base version this pushes onto this fragment's own child back stack, which lets
	 * isBackHandled pop it and makes this fragment the detail's parent.
	 */
	@Override
	protected void openCountryDetail(long countryRegionId) {
		replaceFragmentAndAddToBackStack(getChildFragmentManager(), R.id.container, CountryRegionDetailFragment.newInstance(searchMode, countryRegionId), null, 0);
	}

	/**
	 * Null until onCreateView has run.
	 */
	public SearchLayout getSearchLayout() {
		return searchLayout;
	}

	/**
	 * Asks for the typed search to start over the next time this screen resumes, as after a data
	 * update.
	 */
	public void setReloadRequired(boolean reloadRequired) {
		this.reloadRequired = reloadRequired;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (reloadRequired) {
			reloadRequired = false;
			searchLayout.clearSearch();
		}
	}

	@Override
	public void onCountrySelected(long countryRegionId) {
		if (listener == null) {
			return;
		}

		listener.onItemSelected(true, requestCode, countryRegionId);
	}

	/**
	 * No-op when no map fragment is found under its simple class name.
	 */
	public void updateResultFragment(boolean canSet) {
		MenuSearchMapFragment fragment = ((MenuSearchMapFragment) getChildFragmentManager().findFragmentByTag(MenuSearchMapFragment.class.getSimpleName()));
		if (fragment != null) {
			fragment.restoreScroll(canSet);
		}
	}


	/**
	 * Runs after onCreateView, so the title is already read from the arguments when the map
	 * fragment is created.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		replaceFragmentWithTransition(getChildFragmentManager(), R.id.container, MenuSearchMapFragment.newInstance(searchMode, title), 0);

		listener = findHost(SelectionListener.class, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_country_search, container, false);
		setupSearchLayout(v);

		Bundle arguments = getArguments();
		if (arguments != null) {
			// The field's current value is the default, so a missing key keeps 0.
			requestCode = arguments.getInt("key_requestCode", requestCode);
			title = arguments.getString("key_title");
		}


		return v;
	}

	/**
	 * Returns true when it consumed the press. First a search result overlay is removed and the
	 * search cleared, without returning. Then a detail showing its country tab flips to the
	 * carrier tab and stops. Otherwise a visible search is cleared and the child back stack is
	 * popped, e.g. detail on the carrier tab back to the map. With nothing to pop it returns false
	 * so the caller handles back.
	 */
	@Override
	public boolean isBackHandled() {
		Logger.info("getChildFragmentManager().getBackStackEntryCount() " + getChildFragmentManager().getBackStackEntryCount());

		FragmentManager childFragmentManager = getChildFragmentManager();

		// 検索は出ている場合
		Fragment searchFragment = childFragmentManager.findFragmentByTag(CountrySearchFragment2.class.getSimpleName());
		if (searchFragment != null) {
			// commit is asynchronous, so the removal takes effect after this method returns.
			childFragmentManager.beginTransaction().remove(searchFragment).commit();

			// 検索結果の非表示
			searchLayout.clearSearch();
		}

		CountryRegionDetailFragment fragment= (CountryRegionDetailFragment) childFragmentManager.findFragmentByTag(CountryRegionDetailFragment.class.getSimpleName());
		if (fragment != null && fragment.isCountrySelected()) {
			return true;
		}

		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.clearSearch();
		}
		if (hasBackStack(childFragmentManager)) {
			childFragmentManager.popBackStack();
			return true;
		}
		return false;
	}
}
