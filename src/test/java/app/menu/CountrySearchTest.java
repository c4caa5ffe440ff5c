/*
 * Opens MenuSearchActivity in a chosen search mode for each test and walks its three routes to a
 * country's detail: typing into the field, the world map then an area map, and an area's list of
 * other countries. Each route ends in CountryRegionDetailFragment, a child of the fragment tagged
 * CountrySearchFragment, whose toolbar title names the country. setUp only fills the outer
 * database. The test that adds its own rows inserts them before open, which builds the activity
 * and settles it. In select mode, the detail's select button ends the activity with the chosen id
 * as its result.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.table.CountrySearchInformationTableInfo;
import com.lanretix.android.auworldservice.model.AreaInformation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The country search: by typed name, by the world map and an area's map, and the rules of the
 * typed search.
 */
@RunWith(RobolectricTestRunner.class)
public class CountrySearchTest {

    private MenuSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        OuterData.load();
    }

    private void open(MenuSearchActivity.SearchMode mode) {
        Intent intent = MenuSearchActivity.createIntent(RuntimeEnvironment.getApplication(), mode, "Entry");
        activity = Robolectric.buildActivity(MenuSearchActivity.class, intent).setup().get();
        settle();
    }

    private static void settle() {
        // idleFor runs every main looper task due within three seconds, so fragment transitions
        // posted by clicks finish before the next lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private Fragment shown(Class<? extends Fragment> type) {
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag("CountrySearchFragment");
        return search.getChildFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /**
     * The adapter is read straight after setText with no settle, so these assertions rely on the
     * list being refiltered within setText itself.
     */
    private List<String> type(String text) {
        ((EditText) activity.findViewById(R.id.edittext_search)).setText(text);
        ListView list = activity.findViewById(R.id.list_search_result);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is an AreaInformation, and its country name is what the assertions compare,
            // in adapter order.
            names.add(((AreaInformation) list.getAdapter().getItem(i)).getCountryRegionName());
        }
        return names;
    }

    private String detailTitle() {
        Fragment detail = shown(CountryRegionDetailFragment.class);
        return ((TextView) detail.getView().findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    @Test
    public void typedNameFindsCountryAndSelectReturnsIt() {
        open(MenuSearchActivity.SearchMode.Select);
        assertEquals(List.of("韓国"), type("かん"));

        // Row 0 is the single hit for the text typed above.
        shadowOf((ListView) activity.findViewById(R.id.list_search_result)).performItemClick(0);
        settle();
        assertEquals("韓国", detailTitle());

        // The select button appears on the detail because the activity was opened in Select mode.
        shown(CountryRegionDetailFragment.class).getView().findViewById(R.id.btnSelect).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the selected country's id, 4 for Korea, under
        // key_extra_countryregion_id; the default of -1 would show that the extra was missing.
        assertEquals(4L, shadowOf(activity).getResultIntent().getLongExtra("key_extra_countryregion_id", -1));
    }

    @Test
    public void noMatchShowsNoResult() {
        open(MenuSearchActivity.SearchMode.PriceSearch);
        assertEquals(List.of(), type("zzz"));
        // With no hit, the whole result layout is hidden, not just left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_list_searchlayout).getVisibility());
    }

    @Test
    public void worldMapThenAreaMapOpensCountry() {
        open(MenuSearchActivity.SearchMode.PriceSearch);
        activity.findViewById(R.id.world_map_region_asia).performClick();
        settle();
        // The markers carry the app's country numbers: 4 is Korea's.
        shown(RegionSearchFragment.class).getView().findViewById(R.id.map_asia_country_4).performClick();
        settle();
        assertEquals("韓国", detailTitle());
    }

    @Test
    public void otherCountriesListOpensCountry() {
        open(MenuSearchActivity.SearchMode.PriceSearch);
        activity.findViewById(R.id.world_map_pin_asia).performClick();
        settle();
        // image_other opens CountrySearchFragment2, the area's list of countries that the map does
        // not mark.
        shown(RegionSearchFragment.class).getView().findViewById(R.id.image_other).performClick();
        settle();
        ListView list = shown(CountrySearchFragment2.class).getView().findViewById(R.id.lv_country);
        // In the loaded data this list holds two rows, and row 0 is Korea.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        settle();
        assertEquals("韓国", detailTitle());
    }

    /** Any of the name, readings and aliases matches from its start, letters in any case; rows come by display priority. */
    @Test
    public void typedSearchMatchesStartsOfNamesInPriorityOrder() {
        AuWorldServiceOuterDBManager db = new AuWorldServiceOuterDBManager(RuntimeEnvironment.getApplication());
        // Both added rows belong to area 5. Traced: "sa" starts both English aliases, and Samoa
        // (priority 3) comes before Saudi Arabia (5). "SAUDI" matches only the Saudi alias,
        // whatever the case. "arabia" appears inside that alias but not at its start, so nothing
        // matches. "タイ" finds Thailand by its name.
        db.insert(new CountrySearchInformationTableInfo(), row(90, "サウジアラビア", "alias_1", "Saudi Arabia", 5));
        db.insert(new CountrySearchInformationTableInfo(), row(91, "サモア", "alias_4", "Samoa", 3));
        open(MenuSearchActivity.SearchMode.PriceSearch);

        assertEquals(List.of("サモア", "サウジアラビア"), type("sa"));
        assertEquals(List.of("サウジアラビア"), type("SAUDI"));
        assertEquals(List.of(), type("arabia"));
        assertEquals(List.of("タイ"), type("タイ"));
    }

    /**
     * aliasColumn picks which alias column gets the text, so the two rows test different alias
     * columns; the other alias columns are left unset.
     */
    private static ContentValues row(long id, String name, String aliasColumn, String alias, int priority) {
        ContentValues values = new ContentValues();
        values.put("country_region_id", id);
        values.put("area_id", 5);
        values.put("country_region_name", name);
        values.put(aliasColumn, alias);
        values.put("display_priority", priority);
        return values;
    }
}
