package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.model.AreaInformation;

import java.util.List;

/**
 * One row per country of the given list, showing its name. The list is held, not copied, so a
 * caller that refills it in place calls notifyDataSetChanged.
 */
public class CountryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<AreaInformation> countries;

    public CountryAdapter(Context context, List<AreaInformation> countries) {
        this.inflater = LayoutInflater.from(context);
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
    public long getItemId(int position) {
        return countries.get(position).getId();
    }

    /**
     * The country_region_id of the row at position.
     */
    public long getCountryId(int position) {
        return countries.get(position).getCountryRegionId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.cell_menu_search_country, parent, false);
        ((TextView) view.findViewById(R.id.country_label)).setText(countries.get(position).getCountryRegionName());
        return view;
    }
}
