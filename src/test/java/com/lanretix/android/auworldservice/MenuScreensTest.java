package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.travelinsurance.TravelInsuranceHelper;

/**
 * The side menu's screens, each started with the intent MainActivity's onClick uses.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void checkChargeOpensTheChargePage() {
        CheckChargeActivity activity = start(CheckChargeActivity.class, CheckChargeActivity.createIntent(app));
        assertEquals(app.getString(R.string.common_header_title_check_charge),
                ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());

        activity.findViewById(R.id.confirm_usage_show_button).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://my.portal.example/seikyu/syoukai?agdt=2", opened.getDataString());
    }

    @Test
    public void contactDialsAndOpensTheInsuranceContact() {
        Activity activity = start(MenuContactUsActivity.class, new Intent(app, MenuContactUsActivity.class));

        activity.findViewById(R.id.contact_phone_number_button).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-555-0100", dial.getDataString());

        activity.findViewById(R.id.contact_travel_insurance).performClick();
        assertEquals(TravelInsuranceHelper.getInstance(app).getContactUrl(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutTheServiceFromTheSideMenuShowsTheMenuIconAndCloses() {
        Intent intent = new Intent(app, MenuWorldDataDetailActivity.class);
        intent.putExtra("from_menu_top", true); // MainActivity.FROM_MENU_TOP
        Activity activity = start(MenuWorldDataDetailActivity.class, intent);
        assertEquals(app.getString(R.string.menu_head_service_terms),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        ImageView close = activity.findViewById(R.id.ivClose);
        assertEquals(R.drawable.ic_menu_black, shadowOf(close.getDrawable()).getCreatedFromResId());

        close.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(R.anim.anim_close_start, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }
}
