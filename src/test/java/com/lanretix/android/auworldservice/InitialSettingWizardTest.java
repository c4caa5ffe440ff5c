package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.reset.ResetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The setup on a Japanese network as the user walks it: the wizard's pages lead to the au ID
 * login; a line without the data service goes through the service request and the recheck, and
 * the steps after the login end with the setup done.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialSettingWizardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void theWizardAndTheStepsAfterTheLoginEndWithTheSetupDone() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("44050");

        InitialSettingActivity wizard = Robolectric.buildActivity(InitialSettingActivity.class).setup().get();
        ViewPager2 pager = wizard.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        wizard.setPage(2);
        ShadowLooper.idleMainLooper();
        wizard.findViewById(R.id.auid_login_button).performClick();
        assertEquals(InitialSettingAuidActivity.class.getName(), name(next(wizard)));
        assertTrue(wizard.isFinishing());

        // The login found no line with the data service: it is requested, then checked again.
        Activity request = Robolectric.buildActivity(InitialSetting1_5Activity.class).setup().get();
        request.findViewById(R.id.dco_setting_button).performClick();
        Activity recheck = Robolectric.buildActivity(InitialSettingWebViewActivity.class, next(request)).setup().get();
        recheck.findViewById(R.id.dco_recheck_button).performClick();
        Intent relogin = next(recheck);
        assertEquals(InitialSettingAuidActivity.class.getName(), name(relogin));

        // The login then found the line and passed its extras on to the data roaming step.
        Intent roamingIntent = new Intent(app, InitialSetting1_8Activity.class).putExtras(relogin);
        Activity roaming = Robolectric.buildActivity(InitialSetting1_8Activity.class, roamingIntent).setup().get();
        assertEquals(Html.fromHtml(app.getString(R.string.au_app_data_end)).toString(),
                ((TextView) roaming.findViewById(R.id.caption1)).getText().toString());
        roaming.findViewById(R.id.button).performClick();

        Intent settingIntent = next(roaming);
        Activity setting = Robolectric.buildActivity(InitialSetting1_15Activity.class, settingIntent).setup().get();
        Intent systemSettings = next(setting);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, systemSettings.getAction());
        shadowOf(setting).receiveResult(systemSettings, Activity.RESULT_CANCELED, null);

        assertFalse(new ResetHelper(app).isInitialSettingDone());
        Activity complete = Robolectric.buildActivity(InitialSetting1_9Activity.class, next(setting)).setup().get();
        assertTrue(new ResetHelper(app).isInitialSettingDone());
        complete.findViewById(R.id.button_back).performClick();
        assertTrue(complete.isFinishing());
    }
}
