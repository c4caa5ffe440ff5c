/*
 * Checks that the version screen shows the app version together with the data versions the update
 * stored. setUp and tearDown clear the stores so that versions left by other tests do not mix in.
 * The test moves the reserved carrier data's date into the future before running the update, so
 * that data is kept as reserved, and then opens the screen as the menu would.
 */
package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MenuVersionInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInUpdate.resetStores();
    }

    @After
    public void tearDown() throws Exception {
        StandInUpdate.resetStores();
    }

    @Test
    public void showsTheVersionsTheUpdateStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server is needed only during the update, so try-with-resources closes it once
        // StandInUpdate.run returns.
        try (UpdateServer server = UpdateServer.start(0)) {
            // The reserved carrier data starts later, so it is kept beside the current data.
            File reserved = new File(server.getDataDir(), "db_reserved/db_reserved_carrier/db_reserved_carrier.json");
            String json = new String(Files.readAllBytes(reserved.toPath()), StandardCharsets.UTF_8);
            // replace changes every 2024/04/01 in the file to 2099/04/01, which puts the reserved
            // start in the future.
            Files.write(reserved.toPath(), json.replace("2024/04/01", "2099/04/01").getBytes(StandardCharsets.UTF_8));
            StandInUpdate.run(context, server);
        }

        Intent intent = new Intent(context, MenuVersionInfoActivity.class).putExtra("from_menu", true);
        MenuVersionInfoActivity activity = Robolectric.buildActivity(MenuVersionInfoActivity.class, intent).setup().get();
        // Idling lets the screen fill in the version text after setup.
        shadowOf(Looper.getMainLooper()).idle();

        // App (DB current versions : reserved versions, link, campaign, notices).
        assertEquals("Version 9.10.00 (1.1.1.1:2.-1.-1.-1, 2, 2, 1)",
                ((TextView) activity.findViewById(R.id.tv_version_info_version_number)).getText().toString());
    }
}
