/*
 * Lists the countries of one area that have at least one matching carrier row. onCreateView reads
 * the area id from the host activity's intent. buildCountryAdapter queries the country search
 * table for that area in display_priority order and keeps only the countries for which
 * hasOverseasCarrier finds a carrier row. The kept names feed a CountryListAdapter on the
 * ListView. All queries run while the view is created, with one extra carrier query per country.
 */
package app.menu;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.table.CarrierInformationTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.CountrySearchInformationTableInfo;

import app.base.BaseFragment;
import app.logging.AuUtils;

import java.util.ArrayList;

public class CountryListFragment extends BaseFragment {

    public class CountryItem {

        String name;
        long id;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Adapter over a raw list of CountryItem objects. The list has no default value, so
     * setCountries must be called before the adapter is attached, because getCount reads the list
     * directly.
     */
    public class CountryListAdapter extends BaseAdapter {
        Context context = null;
        ArrayList countries;
        LayoutInflater inflater = null;

        public CountryListAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public void setCountries(ArrayList countries) {
            this.countries = countries;
        }

        @Override
        public int getCount() {

            return countries.size();
        }

        @Override
        public Object getItem(int position) {

            return countries.get(position);
        }

        @Override
        public long getItemId(int index) {

            // Items are cast to CountryItem here and in getView, so the list given to setCountries
            // must hold only that type.
            CountryItem item = (CountryItem)countries.get(index);

            return item.getId();

        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {

            View cell;
            cell = inflater.inflate(R.layout.cell_menu_search_country, parent, false);
            final TextView name = (TextView) cell.findViewById(R.id.country_label);
            name.setText(((CountryItem)countries.get(index)).getName());
            return cell;
        }

    }

    private CountryListAdapter buildCountryAdapter(long areaId){
        String[] selectargs = null;
        String sortarg = "display_priority asc";
        // regionIds and regionNames are filled in step, so index i in one matches index i in the
        // other; countries receives only the rows that pass the carrier check.
        ArrayList countries = new ArrayList();
        ArrayList regionIds = new ArrayList();
        ArrayList regionNames = new ArrayList();

        Cursor cursor = null;
        try {
            String selectarg =  "area_id = " + areaId;

            final AuWorldServiceOuterDBManager dbManager =
                    new AuWorldServiceOuterDBManager(getActivity().getApplicationContext()
            );
            // Only the id and name columns are read below. area_id is filtered by the WHERE text
            // built from the numeric areaId, and rows come back in ascending display_priority.
            cursor = dbManager.query(
                    new CountrySearchInformationTableInfo(),
                    new String[]{
                            "_id",
                            "area_id",
                            "country_region_id",
                            "country_region_name",
                    }, selectarg + "", selectargs, sortarg);

            while (cursor.moveToNext()){
                String countryName = cursor.getString(cursor.getColumnIndex("country_region_name"));
                long countryId = cursor.getLong(cursor.getColumnIndex("country_region_id"));
                // The getLong result is autoboxed to Long when added, which is why the later loop
                // can cast each element back to Long.
                regionIds.add(countryId);
                regionNames.add(countryName);
            }

        } finally {
            // Closing in finally releases the cursor even when a read throws.
            AuUtils.closeQuietly(cursor);
        }

        // 海外事業者判定
        {
            // Example: if the area query returns three countries and only the first and third have
            // a matching carrier row, the list holds those two names in display_priority order.
            for (int i = 0; i < regionIds.size(); i++){
                Long countryId = (Long)regionIds.get(i);
                if(hasOverseasCarrier(countryId)){
                    CountryItem item = new CountryItem();
                    item.setName((String)regionNames.get(i));
                    countries.add(item);
                }
            }
        }
        CountryListAdapter adapter = new CountryListAdapter(getActivity());
        adapter.setCountries(countries);

        return adapter;
    }

    /**
     * 国ごとに海外事業者が存在するかどうかのチェック
     */
    private boolean hasOverseasCarrier(Long countryId){
        // Returns true when at least one carrier row for this country has world_data_flat 0 and
        // overseas_double_flat 1; the three conditions are joined with AND. A new DB manager is
        // created per call, so n countries create n managers.
        Cursor cursor = null;
        try {
            String selectarg1 = "country_region_id = " + countryId;
            String selectarg2 = "world_data_flat = 0";
            String selectarg3 = "overseas_double_flat = 1";

            final AuWorldServiceOuterDBManager dbManager =
                    new AuWorldServiceOuterDBManager(getActivity().getApplicationContext());
            cursor = dbManager.query(
                    new CarrierInformationTableInfo(),
                    new String[]{"country_region_id",
                            "world_data_flat",
                            "overseas_double_flat"}, selectarg1 + " AND " + selectarg2 + " AND " + selectarg3, null, null);
            if (cursor.getCount() > 0){
                return true;
            } else {
                return false;
            }

        } finally {
            AuUtils.closeQuietly(cursor);
        }
    }
    /**
     * Same toolbar setup as the contact screen, but with a close icon; tapping it finishes the
     * host activity.
     */
    private void initToolbar(final View root) {
        final Toolbar toolbar;
        {
            toolbar = (Toolbar) root.findViewById(R.id.toolbar);
            final View header = setupToolbar(toolbar);
            ((TextView) header.findViewById(R.id.title)).setText(getString(R.string.menu_regions));
            ((TextView) header.findViewById(R.id.title)).setTextColor(AuWorldService.getAppColor(R.color.switch_text_color_light));

            header.findViewById(R.id.left_nav_bt).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            ((ImageView) header.findViewById(R.id.left_nav_bt)).setImageResource(R.drawable.g_ic_header_close);

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.activity_menu_search_region, container, false);
        initToolbar(root);
        // The area id comes from the intent extra whats_area, and 0 is used when the extra is
        // absent.
        long areaId = getActivity().getIntent().getLongExtra("whats_area",0);
        CountryListAdapter adapter = buildCountryAdapter(areaId);

        ListView countryList = (ListView) root.findViewById(R.id.region_list);
        countryList.setAdapter(adapter);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
