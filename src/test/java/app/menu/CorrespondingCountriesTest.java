package app.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretix.android.auworldservice.MenuCorrespondingCountriesDetailActivity;
import com.lanretix.android.auworldservice.MenuCorrespondingCountriesListActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.SideMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The side menu's list of areas opens an area's served countries: those with a carrier of the overseas flat
 * rate (world data flat 0, overseas double flat 1).
 */
@RunWith(RobolectricTestRunner.class)
public class CorrespondingCountriesTest {

    private MenuCorrespondingCountriesListActivity list;

    @Before
    public void setUp() throws Exception {
        OuterData.load();
        list = (MenuCorrespondingCountriesListActivity) SideMenu.open(R.id.sidemenu_corresponding_countries);
    }

    private List<String> openArea(int rowId, long expectedArea) {
        list.findViewById(rowId).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MenuCorrespondingCountriesDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(expectedArea, next.getLongExtra("whats_area", -1));
        MenuCorrespondingCountriesDetailActivity detail =
                Robolectric.buildActivity(MenuCorrespondingCountriesDetailActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = detail.findViewById(R.id.region_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            names.add(((TextView) countries.getAdapter().getView(i, null, countries).findViewById(R.id.country_label))
                    .getText().toString());
        }
        return names;
    }

    /** Korea has such a carrier (KR Mobile); Thailand's only carrier is on the world data flat rate. */
    @Test
    public void areaListsCountriesWithOverseasFlatCarrier() {
        assertEquals(List.of("韓国"), openArea(R.id.asia_layout, 1));
    }

    /** The United States' carrier is metered only. */
    @Test
    public void northAmericaRowOpensItsArea() {
        assertEquals(List.of(), openArea(R.id.northamerica_layout, 7));
    }
}
