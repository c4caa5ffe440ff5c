package com.lanretix.android.auworldservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * MainActivity's side menu in tests: a row's click and the screen it starts.
 */
public final class SideMenu {

    private SideMenu() {
    }

    /** Starts MainActivity, clicks the row and returns the intent the click starts. */
    public static Intent click(int row) {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start-up chain opened
        }
        main.findViewById(row).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the screen that the row's click asks for, with its intent. */
    public static Activity open(int row) {
        Intent intent = click(row);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
