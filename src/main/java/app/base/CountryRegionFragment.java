/*
 * Looks up the country or region for the screen in onCreate, using a copy already in the fragment
 * arguments and otherwise querying the local database by getRegionId. The result is stored back in
 * the arguments so a recreated fragment skips the query. It then creates a RequestController and
 * prepares it with the region's safety URL when one is set; the controller lives until onDestroy.
 */
package app.base;

import app.logging.AuUtils;
import app.logging.Logger;
import app.network.RequestController;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.table.CountryRegionTableInfo;
import com.lanretix.android.auworldservice.model.CountryRegionInformation;

public abstract class CountryRegionFragment extends UnitStateFragment {

    protected RequestController requestController;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment must have been given an arguments Bundle.
        Bundle args = getArguments();
        CountryRegionInformation information;
        if(args.containsKey("key_country_region_information")) {
            information = args.getParcelable("key_country_region_information");
        } else {
            information = loadCountryRegion(getRegionId());
            // A missing row stores null here, so later creations find the key and keep null
            // without querying again.
            args.putParcelable("key_country_region_information", information);
        }

        requestController = new RequestController();

        if(information != null) {
            Logger.info("CountryRegionInformation id = " + information.getCountryRegionId() + " name = " + information.getCountryRegionName());
            String url = information.getUrlCountrySafety();
            // A null or empty URL leaves the controller created but unprepared.
            if(!TextUtils.isEmpty(url)) {
                requestController.prepareRequest(url);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After onDestroy, getRequestController returns null.
        if (requestController != null) {
            requestController.reset();
            requestController = null;
        }
    }

    public RequestController getRequestController()
    {
        return requestController;
    }

    protected abstract long getRegionId();

    protected CountryRegionInformation loadCountryRegion(long regionId)
    {
        CountryRegionInformation information = null;
        Cursor cursor = null;
        try {
            // The id is bound as a string argument, so regionId 81 becomes {"81"} rather than
            // being joined into the selection text.
            cursor = new AuWorldServiceOuterDBManager(getContext().getApplicationContext()).query(
                    new CountryRegionTableInfo(),
                    null,
                    "country_region_id = ?",
                    new String[]{Long.toString(regionId)},
                    null);
            // Only the first matching row is read; with no match the method returns null.
            if (cursor.moveToFirst()) {
                information = CountryRegionInformation.createFromCursor(cursor);
            }
        } finally {
            // Runs in finally, so the cursor is closed even when building the model throws.
            AuUtils.closeQuietly(cursor);
        }
        return information;
    }

}
