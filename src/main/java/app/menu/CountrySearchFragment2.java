/*
 * Lists the countries of one area from the outer database and passes the chosen country on through
 * selectCountryWithResult. The area id from the arguments does three things: it picks the header
 * artwork, title colour and back icon, it builds the query filter, and its label fills the title.
 * For as long as the fragment exists, from onCreate until onDestroy, it hides the search box of
 * its parent CountrySearchFragment. Either header control removes the fragment through the
 * fragment manager.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.table.CountrySearchInformationTableInfo;
import com.lanretix.android.auworldservice.model.AreaInformation;
import com.lanretix.android.auworldservice.ui.SearchLayout;

import app.adapter.CountryAdapter;
import app.analytics.AnalyticsScreen;
import app.logging.AuUtils;
import util.AreaUtils;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/***
 * 国選択画面を表示するためのフラグメント
 */
public class CountrySearchFragment2 extends SearchModeBaseFragment implements View.OnClickListener {

    /**
     * Search box of the parent CountrySearchFragment. It is null when this fragment is not hosted
     * there, and then its visibility is left alone.
     */
    private SearchLayout searchLayout;

    /**
     * Builds the where clause for the area, reads id, area id, region id and name ordered by
     * display priority, and turns each row into an AreaInformation; an area with no rows yields an
     * empty adapter. The cursor is closed in finally even when reading fails.
     */
    private CountryAdapter queryCountries(long selectedAreaId) {
        List<AreaInformation> countries = new ArrayList<>();
        Cursor countryCursor = null;
        try {
            String where = AuUtils.buildAreaFilter(selectedAreaId);
            // Relies on getActivity() being non-null, which holds while onCreateView runs.
            AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(getActivity().getApplicationContext());
            countryCursor = dbManager.query(new CountrySearchInformationTableInfo(),
                    new String[]{"_id", "area_id", "country_region_id", "country_region_name"},
                    where, null, "display_priority asc");

            while (countryCursor.moveToNext()) {
                AreaInformation country = AreaInformation.createFromCursor(countryCursor);
                countries.add(country);
            }
        } finally {
            AuUtils.closeQuietly(countryCursor);
        }
        return new CountryAdapter(getActivity(), countries);
    }


    /**
     * Stores the search mode as a Serializable and the area id as a long; bindViews reads the area
     * id back.
     */
    public static CountrySearchFragment2 newInstance(MenuSearchActivity.SearchMode mode, long selectedAreaId) {
        CountrySearchFragment2 fragment = new CountrySearchFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_menu_search_activity_mode", mode);
        bundle.putLong("key_area_id", selectedAreaId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.iv_country_list_toolbar_icon).setOnClickListener(this);

        Bundle arguments = getArguments();
        // A missing area id reads as 0, which matches none of the themed areas and falls through
        // to the default header.
        long selectedAreaId = arguments.getLong("key_area_id");
        TextView tvTitle = rootView.findViewById(R.id.tv_country_list_toolbar_title);
        // The area's label string is substituted into the title format resource.
        tvTitle.setText(getString(R.string.search_select_country_area,getString(AreaUtils.getAreaLabelRes(selectedAreaId))));

        // エリアごとにヘッダー背景、タイトル色、戻るアイコンを設定
        View v = rootView.findViewById(R.id.iv_country_list_toolbar_header_image);

        // Ids 1 to 7 each get their own header image, title colour and back icon. Any other id
        // changes only the header image and keeps the layout's title colour and icon.
        if(selectedAreaId == 1) {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.countrylist_image_header_eu, getContext().getTheme()));
            tvTitle.setTextColor(AuWorldService.getAppColor(R.color.col_countrylist_header_eu_title));
            ((ImageView)rootView.findViewById(R.id.iv_country_list_toolbar_icon)).setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_616c_headerborder_back_eu));
        } else if(selectedAreaId == 2) {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.countrylist_image_header_na, getContext().getTheme()));
            tvTitle.setTextColor(AuWorldService.getAppColor(R.color.col_countrylist_header_na_title));
            ((ImageView)rootView.findViewById(R.id.iv_country_list_toolbar_icon)).setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_616c_headerborder_back_na));
        } else if(selectedAreaId == 6) {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.countrylist_image_header_ot, getContext().getTheme()));
            ((TextView)rootView.findViewById(R.id.tv_country_list_toolbar_title)).setTextColor(AuWorldService.getAppColor(R.color.col_countrylist_header_other_title));
            ((ImageView)rootView.findViewById(R.id.iv_country_list_toolbar_icon)).setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_616c_headerborder_back_other));
        } else if(selectedAreaId == 4) {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.countrylist_image_header_as, getContext().getTheme()));
            tvTitle.setTextColor(AuWorldService.getAppColor(R.color.col_countrylist_header_as_title));
            ((ImageView)rootView.findViewById(R.id.iv_country_list_toolbar_icon)).setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_616c_headerborder_back_as));
        } else if(selectedAreaId == 5) {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.countrylist_image_header_cn, getContext().getTheme()));
            tvTitle.setTextColor(AuWorldService.getAppColor(R.color.col_countrylist_header_cn_title));
            ((ImageView)rootView.findViewById(R.id.iv_country_list_toolbar_icon)).setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_616c_headerborder_back_cn));
        } else if(selectedAreaId == 7) {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.countrylist_image_header_co, getContext().getTheme()));
            tvTitle.setTextColor(AuWorldService.getAppColor(R.color.col_countrylist_header_co_title));
            ((ImageView)rootView.findViewById(R.id.iv_country_list_toolbar_icon)).setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_616c_headerborder_back_co));
        } else if(selectedAreaId == 3) {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.countrylist_image_header_af, getContext().getTheme()));
            tvTitle.setTextColor(AuWorldService.getAppColor(R.color.col_countrylist_header_af_title));
            ((ImageView)rootView.findViewById(R.id.iv_country_list_toolbar_icon)).setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_616c_headerborder_back_af));
        } else {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.countrylist_image_header_default, getContext().getTheme()));
        }

        // 国リスト
        ListView countryListView = (ListView) rootView.findViewById(R.id.lv_country);
        // The divider is one pixel high, since setDividerHeight takes pixels.
        countryListView.setDividerHeight(1);
        countryListView.setAdapter(queryCountries(selectedAreaId));

        //listviewの選択処理
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryAdapter countryAdapter;
                // The adapter is read back from the parent view, and getCountryId maps the tapped
                // position to the country id that is passed on along with true.
                countryAdapter = (CountryAdapter)parent.getAdapter();
                long countryId = countryAdapter.getCountryId(position);

                Logger.info("onItemClick is called");
                selectCountryWithResult(countryId, true);
            }
        });
    }


    private void loadSearchLayout() {
        // Called from onCreate. A parent of any other type makes the cast throw.
        CountrySearchFragment hostFragment = (CountrySearchFragment) getParentFragment();
        if (hostFragment != null) {
            searchLayout = hostFragment.getSearchLayout();
        }
    }


    @Override
    public void onClick(View view) {
        // Both the header icon and the return text remove only this fragment and commit, without
        // adding the removal to the back stack.
        switch (view.getId()) {
            //Header部分タッチ処理
            case R.id.iv_country_list_toolbar_icon: {
                CountrySearchFragment2.this.getFragmentManager().beginTransaction().remove(CountrySearchFragment2.this).commit();
                break;
            }
            case R.id.tv_return_to_prev_screen: {
                CountrySearchFragment2.this.getFragmentManager().beginTransaction().remove(CountrySearchFragment2.this).commit();

                break;
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSearchLayout();
        // INVISIBLE keeps the box's space in the parent layout while this list is shown.
        if (searchLayout != null) {
            searchLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_country_list_v2, container, false);
        root.findViewById(R.id.tv_return_to_prev_screen).setOnClickListener(this);
        bindViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the hide in onCreate, restoring the parent's search box when this fragment is
        // destroyed.
        if (searchLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen on every resume, so each return to this list is counted again.
        logEventSimple(AnalyticsScreen.SearchOtherCountry);
    }
}
