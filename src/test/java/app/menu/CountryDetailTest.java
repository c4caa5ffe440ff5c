/*
 * Drives the price search of MenuSearchActivity into a country's detail screen and checks its
 * carrier tab and its country tab. Before each test, setUp fills the outer database and starts a
 * safety server. It points the app at that server through a system property, then opens the search
 * and picks the first hit for a typed reading. tearDown clears the property and closes the server,
 * since system properties outlive the test. The detail fragment is a child of the fragment tagged
 * CountrySearchFragment, so every view lookup goes through detail(). Main looper time moves
 * forward in two-second steps through settle().
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialog.CarrierInfoDialog;

import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.ui.OverseasSafetyInfoLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.safety.SafetyServer;

/**
 * A country's details: its carrier's plan and services, and the danger levels of its safety page.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryDetailTest {

    private SafetyServer safety;
    private MenuSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        OuterData.load();
        // The property gets its value from the server once it has started, and it is set before
        // the activity is built below.
        safety = SafetyServer.start(0);
        System.setProperty("auworldservice.safety.url", safety.getBaseUrl());
        Intent intent = MenuSearchActivity.createIntent(RuntimeEnvironment.getApplication(),
                MenuSearchActivity.SearchMode.PriceSearch, null);
        activity = Robolectric.buildActivity(MenuSearchActivity.class, intent).setup().get();
        settle();
        // Each test begins on the detail of the first match for this reading; a test that needs
        // another country goes back and opens a different one.
        open("かんこく");
    }

    private void open(String name) {
        ((TextView) activity.findViewById(R.id.edittext_search)).setText(name);
        // Row 0 is the first row of the list as filtered by the text just set; settle lets the
        // detail fragment's transaction run.
        shadowOf((android.widget.ListView) activity.findViewById(R.id.list_search_result)).performItemClick(0);
        settle();
    }

    @After
    public void tearDown() {
        System.clearProperty("auworldservice.safety.url");
        safety.close();
    }

    private static void settle() {
        // idleFor runs every main looper task due within the next two seconds, so delayed posts
        // such as fragment transitions also complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Lets the scrape of the safety page (a real request) come back until the levels shown are these. */
    private void awaitLevels(Integer... expected) throws InterruptedException {
        // Runs at most 300 rounds, each a two-second idle plus a real 20 ms sleep, so a background
        // request can deliver while the looper is paused. If the levels never match, the final
        // assert reports the last levels seen.
        for (int i = 0; i < 300; i++) {
            settle();
            if (shownLevels().equals(List.of(expected))) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(List.of(expected), shownLevels());
    }

    private Fragment detail() {
        FragmentManager search = activity.getSupportFragmentManager().findFragmentByTag("CountrySearchFragment")
                .getChildFragmentManager();
        return search.findFragmentByTag(CountryRegionDetailFragment.class.getSimpleName());
    }

    private View view(int id) {
        return detail().getView().findViewById(id);
    }

    /**
     * Only icons that hold a drawable count, and each is named by the resource id it was created
     * from, so empty slots add nothing and the order follows child order.
     */
    private List<Integer> shownLevels() {
        OverseasSafetyInfoLayout layout = (OverseasSafetyInfoLayout) view(R.id.overseas_safety_info_layout);
        List<Integer> levels = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            ImageView icon = (ImageView) layout.getChildAt(i);
            if (icon.getDrawable() != null) {
                levels.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
        return levels;
    }

    @Test
    public void carrierTabShowsPlanAndServices() {
        assertEquals(activity.getString(R.string.carrierinfo_title_flat),
                ((TextView) view(R.id.txtCarrierInfoTitle)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.txtCarrierInfoSupport).getVisibility());
        // The support link opens the carrier info dialog as a child fragment of the detail, which
        // the loop below finds by type.
        view(R.id.txtCarrierInfoSupport).performClick();
        settle();
        View dialog = null;
        for (Fragment f : detail().getChildFragmentManager().getFragments()) {
            if (f instanceof CarrierInfoDialog) {
                dialog = f.getView();
            }
        }
        // KR Telecom: calls in the country 75, receiving SMS not charged.
        assertEquals("75", ((TextView) dialog.findViewById(R.id.txt_call_of)).getText().toString());
        assertEquals("", ((TextView) dialog.findViewById(R.id.txt_call_sms2)).getText().toString());
    }

    /** TH Wireless has campaign 2 of the update: its image and link take the plan title's place. */
    @Test
    public void carrierTabShowsTheCampaignOfTheUpdate() {
        // Going back pops the detail, so the search field and the list are usable again for the
        // second country.
        activity.onBackPressed();
        settle();
        open("たい");

        assertEquals(View.VISIBLE, view(R.id.plan_image_holder).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.campaign_informaton_link).getVisibility());
        assertEquals(View.GONE, view(R.id.txtCarrierInfoTitle).getVisibility());
    }

    @Test
    public void countryTabShowsDangerLevelsAndReloads() throws Exception {
        view(R.id.rb_country_region_detail_country).performClick();
        awaitLevels(R.drawable.overseas_safety_info_alert_level_1);
        assertEquals(View.VISIBLE, view(R.id.overseas_attention_container).getVisibility());

        // Changes what the safety server reports before the toolbar reload, so the second wait can
        // only pass on a fresh request.
        safety.setLevels(82, 3);
        view(R.id.iv_toolbar_right_icon).performClick();
        awaitLevels(R.drawable.overseas_safety_info_alert_level_3);
        // Once the reload has finished, the loading indicator is gone from the activity's view
        // tree.
        assertNull(activity.findViewById(R.id.pb_loading));
    }
}
