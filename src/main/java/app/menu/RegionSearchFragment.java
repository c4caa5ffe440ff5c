/*
 * Shows one region's map image with tappable country markers and, when the database has entries
 * for the region, an extra button that opens a country list. onCreateView reads the region ordinal
 * from the arguments and uses it to index the parallel per-region tables for the image, the button
 * background, the region code and the marker ids. layoutHotspots then places each marker by
 * scaling its stored point to the image's drawn height. It runs after the enter animation ends and
 * again from a Runnable posted in onResume. Marker taps map to a country code by position, go to
 * selectCountry and then clear the parent's search layout.
 */
package app.menu;

import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout.LayoutParams;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsScreen;
import app.logging.AuUtils;
import util.AreaUtils;
import app.logging.Logger;

import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.table.CountrySearchInformationTableInfo;
import com.lanretix.android.auworldservice.ui.ResizeImageView;
import com.lanretix.android.auworldservice.ui.SearchLayout;

import tutorial.layout.NorthAmericaMapLayout;
import tutorial.layout.AfricaMapLayout;
import tutorial.layout.MiddleEastMapLayout;
import tutorial.layout.AsiaMapLayout;
import tutorial.layout.SouthAmericaMapLayout;
import tutorial.layout.OceaniaMapLayout;
import tutorial.layout.EuropeMapLayout;

/**
 * Map of one region with tappable country markers. Every per-region array below is indexed by
 * Region ordinal, so each must follow Region order and keep the UNDEF entry last.
 */
public class RegionSearchFragment extends SearchModeBaseFragment implements OnClickListener {
	/**
	 * Drawable ids in Region order. The UNDEF entry -1 is a placeholder that no valid region
	 * reaches, because newInstance rejects UNDEF.
	 */
	private static final int IMG_ASIA = R.drawable.searc004;
	private static final int IMG_AFRICA = R.drawable.searc003;
	private static final int IMG_OCEANIA = R.drawable.searc002;
	private static final int IMG_EUROPE = R.drawable.searc005;
	private static final int IMG_MID_EAST = R.drawable.searc006;
	private static final int IMG_SOUTH_AMERICA = R.drawable.searc001;
	private static final int IMG_NORTH_AMERICA = R.drawable.searc007;
	private static final int IMG_UNDEF = -1;
	private static final int[] imageResIds = {
		IMG_ASIA,
		IMG_AFRICA,
		IMG_OCEANIA,
		IMG_EUROPE,
		IMG_MID_EAST,
		IMG_SOUTH_AMERICA,
		IMG_NORTH_AMERICA,
		IMG_UNDEF
	};

	/**
	 * Highlighted drawables used as the background of the extra button, in the same Region order
	 * as imageResIds.
	 */
	private static final int SEL_IMG_ASIA = R.drawable.searc004_b;
	private static final int SEL_IMG_AFRICA = R.drawable.searc003_b;
	private static final int SEL_IMG_OCEANIA = R.drawable.searc002_b;
	private static final int SEL_IMG_EUROPE = R.drawable.searc005_b;
	private static final int SEL_IMG_MID_EAST = R.drawable.searc006_b;
	private static final int SEL_IMG_SOUTH_AMERICA = R.drawable.searc001_b;
	private static final int SEL_IMG_NORTH_AMERICA = R.drawable.searc007_b;
	private static final int[] backgroundResIds = {
		SEL_IMG_ASIA,
		SEL_IMG_AFRICA,
		SEL_IMG_OCEANIA,
		SEL_IMG_EUROPE,
		SEL_IMG_MID_EAST,
		SEL_IMG_SOUTH_AMERICA,
		SEL_IMG_NORTH_AMERICA,
		IMG_UNDEF
	};

	/**
	 * Region codes passed to the area filter, the area label lookup and CountrySearchFragment2.
	 * regionCodes holds them in Region order.
	 */
	private static final long REGION_CODE_ASIA = 1;
	private static final long REGION_CODE_AFRICA = 2;
	private static final long REGION_CODE_OCEANIA = 3;
	private static final long REGION_CODE_EUROPE = 4;
	private static final long REGION_CODE_MID_EAST = 5;
	private static final long REGION_CODE_SOUTH_AMERICA = 6;
	private static final long REGION_CODE_NORTH_AMERICA = 7;
	private static final long REGION_CODE_UNDEF = -1;
	private static final long[] regionCodes = {
		REGION_CODE_ASIA, REGION_CODE_AFRICA, REGION_CODE_OCEANIA, REGION_CODE_EUROPE,
		REGION_CODE_MID_EAST, REGION_CODE_SOUTH_AMERICA, REGION_CODE_NORTH_AMERICA,
		REGION_CODE_UNDEF
	};

	/**
	 * Layout classes are listed in Region order: ASIA uses
	 * AsiaMapLayout, AFRICA uses AfricaMapLayout, and so on. For one region, viewIds[i],
	 * points[i] and countryCodes[i] describe the same marker.
	 */
	private static final int[][] hotspotIds = {
		AsiaMapLayout.viewIds,
		AfricaMapLayout.viewIds,
		OceaniaMapLayout.viewIds,
		EuropeMapLayout.viewIds,
		MiddleEastMapLayout.viewIds,
		SouthAmericaMapLayout.viewIds,
		NorthAmericaMapLayout.viewIds,
		null
	};

	/**
	 * Marker positions in the map's source coordinates. layoutHotspots multiplies each one by the
	 * image height divided by 1934.
	 */
	private static final Point[][] hotspotPoints = {
		AsiaMapLayout.points,
		AfricaMapLayout.points,
		OceaniaMapLayout.points,
		EuropeMapLayout.points,
		MiddleEastMapLayout.points,
		SouthAmericaMapLayout.points,
		NorthAmericaMapLayout.points,
		null
	};

	/**
	 * Country code for each marker, handed to selectCountry when the marker at the same index is
	 * tapped.
	 */
	private static final long[][] hotspotCodes = {
		AsiaMapLayout.countryCodes,
		AfricaMapLayout.countryCodes,
		OceaniaMapLayout.countryCodes,
		EuropeMapLayout.countryCodes,
		MiddleEastMapLayout.countryCodes,
		SouthAmericaMapLayout.countryCodes,
		NorthAmericaMapLayout.countryCodes,
		null
	};

	/**
	 * The ordinal indexes every per-region table above, and UNDEF maps to the -1 and null
	 * placeholders.
	 */
	public enum Region {
		ASIA, AFRICA, OCEANIA, EUROPE, MID_EAST, SOUTH_AMERICA, NORTH_AMERICA, UNDEF;
	}

	private SearchLayout searchLayout;
	ResizeImageView regionImage;
	View markerLayer;
	/**
	 * Region ordinal read from the arguments; 0 (ASIA) when none are set.
	 */
	int regionIndex;

	/**
	 * Attached only to enter animations, so markers are positioned once the map has reached its
	 * final size.
	 */
	private AnimationListener animationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			layoutHotspots();
		}

	};

    /**
     * Builds a fade plus a scale about the view centre: 0.8 to 1 on enter and 1 to 0.8 on exit.
     * onCreateAnimation passes true for open transitions and false for close ones. An opening
     * enter waits 700 ms and then runs 500 ms, a closing enter and an opening exit run 0 ms, and a
     * closing exit runs 400 ms.
     */
    private AnimationSet createAnimationSet(boolean isPop, boolean isEnter) {
        AnimationSet animationSet = new AnimationSet(true);

        if (isEnter) {
            AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
            animationSet.addAnimation(alphaAnim);

            ScaleAnimation scaleAnim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(scaleAnim);

            animationSet.setStartOffset(isPop ? 700 : 0);
            animationSet.setDuration(isPop ? 500 : 0);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setAnimationListener(animationListener);
        } else {
            AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
            animationSet.addAnimation(alphaAnim);

            ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
            		Animation.RELATIVE_TO_SELF, 0.5f,
            		Animation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(scaleAnim);

            animationSet.setDuration(isPop ? 0 : 400);
            animationSet.setInterpolator(new DecelerateInterpolator());
        }
        return animationSet;
    }

    /**
     * The ordinal is stored, so reordering Region changes which region saved arguments point at.
     */
    public static RegionSearchFragment newInstance(MenuSearchActivity.SearchMode searchMode, Region region) {
    	// UNDEF is rejected because its table entries are placeholders and setupHotspots loops
    	// over hotspotIds without a null check.
    	if (region == Region.UNDEF) {
            throw new IllegalArgumentException();
        }

        RegionSearchFragment fragment = new RegionSearchFragment();

        Bundle args = new Bundle();
        args.putSerializable("key_menu_search_activity_mode", searchMode);
        // Read back by loadRegionIndex under the same key.
        args.putInt("KEY_NAME", region.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Counts rows of the country search table that match the region's area filter, and returns
     * true when there is at least one. A null cursor counts as zero, and the finally block closes
     * the cursor even when the query throws.
     */
    private boolean hasOtherCountryRegion(long regionCode) {
    	Cursor cursor = null;
    	int count = 0;

    	try {
	    	final String whereClause = AuUtils.buildAreaFilter(regionCode);

	    	AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(getActivity().getApplicationContext());
	    	cursor = dbManager.query(
	    			new CountrySearchInformationTableInfo(),
	    			new String[] { "_id" },
	    			whereClause, null, "display_priority asc");

	    	count = cursor != null ? cursor.getCount() : 0;
    	} finally {
    		AuUtils.closeQuietly(cursor);
    	}

    	Logger.info("hasOtherCountryRegion count = " + count);

    	return (count > 0) ? true : false;
    }

    private void setupRegionImage(View view) {
    	if (view == null) {
    		return;
    	}

    	regionImage = (ResizeImageView) view.findViewById(R.id.region_image);
    	if (regionImage == null) {
    		return;
    	}

    	// Relies on loadRegionIndex having run first.
    	regionImage.setImageResource(imageResIds[regionIndex]);

    	View otherButton = view.findViewById(R.id.image_other);
    	if (otherButton == null) {
    		return;
    	}

    	// With no matching rows the button is hidden and gets no listener. Otherwise its clicks go
    	// to onClick, which opens showCountryDialog.
    	if (!hasOtherCountryRegion(regionCodes[regionIndex])) {
    		otherButton.setVisibility(View.GONE);
    	} else {
    		otherButton.setBackgroundResource(backgroundResIds[regionIndex]);
    		otherButton.setOnClickListener(this);
    	}
    }

    private void setupHotspots(View view) {
    	if (view == null) {
    		return;
    	}
    	// Kept for layoutHotspots, which looks markers up in this layer rather than in the whole
    	// view.
    	markerLayer = view.findViewById(R.id.marker_layer);

    	final int viewIds[] = hotspotIds[regionIndex];
    	// Ids not found in the inflated layout are skipped. Found markers become visible and
    	// clickable, but layoutHotspots sets their position later.
    	for (int id : viewIds) {
    		View marker = view.findViewById(id);
    		if (marker != null) {
    			marker.setOnClickListener(this);
    			marker.setVisibility(View.VISIBLE);
    		}
    	}
    }

    private void attachSearchLayout() {
        // The cast assumes any parent is a CountrySearchFragment. With no parent, searchLayout
        // stays null and onClick skips clearing it.
        CountrySearchFragment fragment = (CountrySearchFragment) getParentFragment();
        if (fragment != null) {
        	searchLayout = fragment.getSearchLayout();
        	if (searchLayout != null) {
        		searchLayout.setVisibility(View.VISIBLE);
        	}
        }
    }

    /**
     * Needs regionImage and markerLayer from onCreateView and a measured image height. That is why
     * it runs from a posted Runnable or at an animation's end rather than during inflation.
     */
    private void layoutHotspots() {
		// Example: a 967 px tall image gives factor 0.5, so a point at (300, 451) becomes margins
		// 150 and 226, because ceil rounds 225.5 up.
		final float factor = (float) regionImage.getHeight() / (float) 1934;
		final int[] viewIds = hotspotIds[regionIndex];
		final Point[] points = hotspotPoints[regionIndex];
		for (int i = 0; i < viewIds.length; i++) {
			int id = viewIds[i];
			View v = markerLayer.findViewById(id);
			if (v != null) {
				LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
				layoutParams.leftMargin = (int) Math.ceil(points[i].x * factor);
				layoutParams.topMargin = (int) Math.ceil(points[i].y * factor);

				// Markers follow the image's own scale, so they keep their size relative to the
				// map.
				final float regionImageScale = regionImage.getScale();
				v.setScaleX(regionImageScale);
				v.setPivotX(0.5f);
				v.setScaleY(regionImageScale);
				v.setPivotY(0.5f);
			}
		}
		// The layer is made visible only here, after the margins are set.
		markerLayer.setVisibility(View.VISIBLE);
    }

    private void showCountryDialog() {
        FragmentManager fm = getParentFragmentManager();
        // The dialog lists the countries for the whole region code and is added to the parent's
        // search_frame.
        long code = regionCodes[regionIndex];
        CountrySearchFragment2 fragment = CountrySearchFragment2.newInstance(searchMode, code);
        addFragmentWithTransition(fm, R.id.search_frame, fragment, 0);
    }

    private void loadRegionIndex() {
    	Bundle args = this.getArguments();
    	regionIndex = args != null ? args.getInt("KEY_NAME", 0) : 0;
    }

    @Override
    protected void onViewReady(View view) {
    	// The header title is the area label for this region's code, and the back button hands off
    	// to the activity's back handling.
    	final long code = regionCodes[regionIndex];
        bindHeaderViews(view, getString(AreaUtils.getAreaLabelRes(code)),
        		null, AuWorldService.getAppDrawable(R.drawable.back),
        		new OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}}, null, null);
    }

	@Override
	public void onClick(View v) {
		// The extra button returns early, so the search layout is not cleared for it.
		if (v.getId() == R.id.image_other) {
			showCountryDialog();
			return;
		}

		final int viewIds[] = hotspotIds[regionIndex];
		// Position in viewIds is what links a marker to hotspotCodes, and only the first matching
		// id is used.
		for (int i = 0; i < viewIds.length; i++) {
			int id = viewIds[i];
			if (v.getId() == id) {
				final long[] codes = hotspotCodes[regionIndex];
				selectCountry(codes[i]);
				break;
			}
		}

		// Runs for every click other than the extra button, including views whose id matched no
		// marker.
		if (searchLayout != null) {
			searchLayout.clearSearch();;
		}
	}

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    	// Only the open and close transits get custom sets; any other transit falls back to the
    	// base class.
    	switch (transit) {
    	case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
    		return createAnimationSet(true, enter);

    	case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
    		return createAnimationSet(false, enter);

    	default:
    		return super.onCreateAnimation(transit, enter, nextAnim);
    	}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_country_search, container, false);
        // Must come before the setup calls, which all index the tables by regionIndex.
        loadRegionIndex();
		setupRegionImage(view);
		setupHotspots(view);
		attachSearchLayout();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Re-reads the index, then posts layoutHotspots so it runs after layout, once the image
        // height is known.
        loadRegionIndex();
		regionImage.post(new Runnable() {
			@Override
			public void run() {
				layoutHotspots();
			}
		});
		logEventSimple(AnalyticsScreen.SearchCountry);
	}

}
