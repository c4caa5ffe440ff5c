/*
 * Opens side menu rows through SideMenu and checks the screen each row starts and the intents
 * those screens fire, as read from the application shadow. Links the app computes, such as travel
 * insurance and the info link, are compared with what TravelInsuranceHelper and LinkInfoUtil
 * return rather than with fixed strings.
 */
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.travelinsurance.TravelInsuranceHelper;

import com.lanretix.android.auworldservice.util.LinkInfoUtil;

/**
 * The side menu's rows to their screens and what those screens open.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Started intents are taken from this application's shadow one at a time, so each check reads
     * the intent started by the click just before it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checkChargeOpensTheChargePage() {
        Activity activity = SideMenu.open(R.id.sidemenu_check_charge);
        assertTrue(activity instanceof CheckChargeActivity);
        assertEquals(app.getString(R.string.common_header_title_check_charge),
                ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());

        activity.findViewById(R.id.confirm_usage_show_button).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The whole charge page URL, including its query, has to match.
        assertEquals("https://my.portal.example/seikyu/syoukai?agdt=2", opened.getDataString());
    }

    @Test
    public void chargesAndTravelInsuranceOpenTheirPages() {
        // For rows that open a page instead of a screen, SideMenu.click returns the started intent
        // directly.
        assertEquals("https://link.example/DDm", SideMenu.click(R.id.sidemenu_charge).getDataString());
        assertEquals(TravelInsuranceHelper.getInstance(app).getUrl(),
                SideMenu.click(R.id.sidemenu_travelinsurance).getDataString());
    }

    @Test
    public void contactDialsAndOpensTheInsuranceContact() {
        Activity activity = SideMenu.open(R.id.sidemenu_contactx);
        assertTrue(activity instanceof MenuContactUsActivity);

        activity.findViewById(R.id.contact_phone_number_button).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the dialer with the number, so no call permission is involved.
        assertEquals("tel:+1-555-0100", dial.getDataString());

        activity.findViewById(R.id.contact_travel_insurance).performClick();
        assertEquals(TravelInsuranceHelper.getInstance(app).getContactUrl(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutTheServiceFromTheSideMenuShowsTheMenuIconAndCloses() {
        Activity activity = SideMenu.open(R.id.sidemenu_aboutapps);
        assertTrue(activity instanceof MenuWorldDataDetailActivity);
        assertEquals(app.getString(R.string.menu_head_service_terms),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        ImageView close = activity.findViewById(R.id.ivClose);
        assertEquals(R.drawable.ic_menu_black, shadowOf(close.getDrawable()).getCreatedFromResId());

        close.performClick();

        assertTrue(activity.isFinishing());
        // Closing plays anim_close_start as the enter animation of the pending transition.
        assertEquals(R.anim.anim_close_start, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void informationOpensTheInfoLinkAndTheNotices() {
        Activity activity = SideMenu.open(R.id.sidemenu_information);
        assertTrue(activity instanceof MenuInformationActivity);

        activity.findViewById(R.id.item1_1).performClick();
        assertEquals(LinkInfoUtil.getLinkUrl(LinkInfoUtil.LinkType.TypeAuInfo),
                shadowOf(app).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.item2_1).performClick();
        Intent notices = shadowOf(app).getNextStartedActivity();
        assertEquals(AppNotificationListActivity.class.getName(), notices.getComponent().getClassName());
        // The list intent carries from_menu set to true; the list test above then opens a detail
        // without the checkbox.
        assertTrue(notices.getBooleanExtra("from_menu", false));
    }
}
