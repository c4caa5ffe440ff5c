package app.menu;

import com.lanretix.android.auworldservice.StandInUpdate;
import com.lanretix.android.auworldservice.UpdateActivity;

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
            StandInUpdate.run(server, UpdateActivity.createIntent(RuntimeEnvironment.getApplication(), false, false));
        }
    }
}
