package app.menu;

import static org.junit.Assert.assertTrue;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.AllUpdataData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.DataType;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;

import org.robolectric.RuntimeEnvironment;

/**
 * Fills the outer database with the update stand-in's tables through the app's own update call.
 */
public final class OuterData {

    private static final String DIR = "stubs/server/data/update/db_current/";

    private OuterData() {
    }

    public static void load() {
        AuWorldServiceOuterDBManagerHelper.prepareDBFile(RuntimeEnvironment.getApplication());
        AllUpdataData all = new AllUpdataData();
        all.setData(DataType.AreaInfo, AuWorldServiceOuterDBManager.AreaUpdateData.createFromFile(
                DIR + "db_current_area/db_current_area.json"));
        all.setData(DataType.CarrierInfo, AuWorldServiceOuterDBManager.CarrierInfoUpdateData.createFromFile(
                DIR + "db_current_carrier/db_current_carrier.json"));
        all.setData(DataType.CountryRegionInfo, AuWorldServiceOuterDBManager.CountryRegionInfoUpdateData.createFromFile(
                DIR + "db_current_country_region/db_current_country_region.json"));
        all.setData(DataType.CountrySearchInfo, AuWorldServiceOuterDBManager.CountrySearchInfoUpdateData.createFromFile(
                DIR + "db_current_country_search/db_current_country_search.json"));
        assertTrue(AuWorldServiceOuterDBManagerHelper.updateAllData(all).getResult());
    }
}
