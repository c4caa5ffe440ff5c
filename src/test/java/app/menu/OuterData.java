package app.menu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanretix.android.auworldservice.UpdateActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.update.UpdateServer;

/**
 * Fills the outer database the way the app does: its data update (UpdateActivity, as the menu
 * starts it) against the update stand-in.
 */
public final class OuterData {

    private OuterData() {
    }

    public static void load() throws Exception {
        try (UpdateServer server = UpdateServer.start(0)) {
            System.setProperty("auworldservice.update.url", server.getBaseUrl());
            UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class,
                    UpdateActivity.createIntent(RuntimeEnvironment.getApplication(), false, false)).setup().get();
            for (long end = System.currentTimeMillis() + 20000; !update.isFinishing(); Thread.sleep(10)) {
                assertTrue("update did not finish", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            System.clearProperty("auworldservice.update.url");
        }
    }
}
