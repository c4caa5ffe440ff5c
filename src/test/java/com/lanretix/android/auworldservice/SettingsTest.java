/*
 * Drives the settings screen reached from MainActivity's side menu through SideMenu.open, after
 * AppHost sets the network operator, and checks what its rows show and start. Row visibility is
 * checked against the JAPAN_ONLY id list under two operators. Row clicks are followed through the
 * intents that the Robolectric shadows record, and results are fed back with receiveResult before
 * the main looper is idled so that dialogs appear. The reset test instead launches the screen
 * through an AppHost and uses its settle calls to move from screen to screen until
 * InitializedActivity and then the terms screen.
 */
package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.reset.ResetHelper;
import stubs.host.AppHost;

/**
 * The side menu's settings (MenuSettingsActivity with MenuFragment): its rows by network area,
 * the data update's result, the screens its rows open, and the full reset.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * These are rows the screen hides abroad and shows on 44050. menu_section_1_item_1, the data
     * update row, is not among them and stays visible either way.
     */
    private static final int[] JAPAN_ONLY = {R.id.menu_header, R.id.menu_section_1_item_4, R.id.menu_section_1_item_5,
            R.id.menu_section_2_item_2_1, R.id.menu_section_2_item_2_2, R.id.menu_footer};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The operator is set before the screen is built, so the rows it hides or shows follow that
     * operator. The test fails unless the menu's settings row leads to MenuSettingsActivity.
     */
    private Activity settings(String networkOperator) {
        new AppHost().setNetworkOperator(networkOperator);
        Activity activity = SideMenu.open(R.id.sidemenu_settings);
        assertTrue(activity instanceof MenuSettingsActivity);
        return activity;
    }

    @Test
    public void rowsForJapanOnlyAreHiddenAbroad() {
        Activity abroad = settings("");
        for (int id : JAPAN_ONLY) {
            assertEquals(View.GONE, abroad.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, abroad.findViewById(R.id.menu_section_1_item_1).getVisibility());

        // The same rows come back once the operator is 44050, so their visibility follows the
        // operator and not a fixed layout.
        Activity japan = settings("44050");
        for (int id : JAPAN_ONLY) {
            assertEquals(View.VISIBLE, japan.findViewById(id).getVisibility());
        }
    }

    @Test
    public void dataUpdateShowsItsResultAndReopensTheTop() {
        FragmentActivity activity = (FragmentActivity) settings("44050");
        activity.findViewById(R.id.menu_section_1_item_1).performClick();
        // The data update row starts UpdateActivity for a result. The shadow only records the
        // request, so no update actually runs here.
        Intent update = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());

        // This answers the request as a successful update would: RESULT_OK, with
        // UpdateResult.Updated under the key the screen reads.
        shadowOf(activity).receiveResult(update, Activity.RESULT_OK,
                new Intent().putExtra("key_extra_show_error_dialog", UpdateActivity.UpdateResult.Updated));
        // Idling lets the queued fragment transaction run, so the completion dialog can be found
        // by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tag_dialog_update_completed");
        // Confirming the dialog makes the app start MainActivity, which is recorded on the
        // application's shadow rather than the activity's.
        dialog.getDialog().findViewById(R.id.btn_dialog_positive).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheVersionAndTheNotificationSettings() {
        Activity activity = settings("44050");
        activity.findViewById(R.id.menu_section_1_item_3).performClick();
        Intent version = shadowOf(app).getNextStartedActivity();
        assertEquals(MenuVersionInfoActivity.class.getName(), version.getComponent().getClassName());
        // The version screen must get from_menu set to true. A missing extra reads as false here
        // and fails the test.
        assertTrue(version.getBooleanExtra("from_menu", false));

        activity.findViewById(R.id.menu_section_2_item_1).performClick();
        assertEquals(MenuNotifySettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reInitializeWipesTheStoredStateAndRestartsAtTheTerms() throws Exception {
        // A file in the app's files folder is made before the reset and must be gone afterwards,
        // so the reset has to empty stored files as well as preferences.
        File kept = new File(app.getFilesDir(), "kept.txt");
        assertTrue(kept.createNewFile());
        // Both consents are stored so the reset has something to clear.
        ResetHelper stored = new ResetHelper(app);
        stored.setTermsAccepted(true);
        stored.setPrivacyAccepted(true);
        AppHost host = new AppHost().setNetworkOperator("44050");
        // The reset row opens a confirmation. settle lets the app run until the screen holding
        // tag_confirm_dialog is on top.
        host.launch(MenuSettingsActivity.class).findViewById(R.id.menu_section_1_item_2).performClick();
        FragmentActivity confirm = (FragmentActivity) host.settle();
        DialogFragment dialog = (DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag("tag_confirm_dialog");
        dialog.getDialog().findViewById(R.id.btn_dialog_positive).performClick();
        host.settle();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS); // the logout page's time-out ends it
        // The last settle returns InitializedActivity, the screen shown once the stored state is
        // wiped.
        Activity done = host.settle();

        assertTrue(done instanceof InitializedActivity);
        assertFalse(stored.isTermsAccepted());
        assertFalse(stored.isPrivacyAccepted());
        assertFalse(kept.exists());

        // Relaunching from it starts over at the terms screen, because the consents now read
        // false.
        done.findViewById(R.id.initialized_relaunch_app).performClick();
        assertTrue(host.settle() instanceof InitialSettingTermsOfServiceActivity);
    }
}
