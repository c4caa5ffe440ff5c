package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensTheTermsScreen() {
        Activity top = new AppHost().setNetworkOperator("44050").launch(MainActivity.class);

        assertTrue(String.valueOf(top), top instanceof InitialSettingTermsOfServiceActivity);
    }
}
