package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.logging.SignInHost;
import stubs.host.AppHost;
import stubs.pages.PageServer;
import stubs.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensTheTermsScreen() {
        Activity top = new AppHost().setNetworkOperator("44050").launch(MainActivity.class);

        assertTrue(String.valueOf(top), top instanceof InitialSettingTermsOfServiceActivity);
    }

    /**
     * Each consent's result reaches the chain, which then runs the data update from the stand-in
     * and shows the notice of the day.
     */
    @Test
    public void consentingMovesTheChainOnThroughTheDataUpdateToTheNotices() throws Exception {
        StandInUpdate.resetStores();
        try (PageServer pages = PageServer.start(0); UpdateServer update = UpdateServer.start(0)) {
            System.setProperty(StandInUpdate.URL_PROPERTY, update.getBaseUrl());
            System.setProperty("auworldservice.terms.url", pages.getTermsUrl());
            System.setProperty("auworldservice.privacy.url", pages.getPrivacyUrl());
            AppHost host = new AppHost().setNetworkOperator("44050");

            agree(host, host.launch(MainActivity.class), R.id.agree_btn);
            Activity privacy = host.top();
            assertTrue(String.valueOf(privacy), privacy instanceof InitialSettingPrivacyPolicyActivity);
            agree(host, privacy, R.id.agree_button);
            for (int i = 0; i < 100 && !(host.top() instanceof AppNotificationActivity); i++) {
                host.settle();
            }

            assertTrue(String.valueOf(host.top()), host.top() instanceof AppNotificationActivity);
        } finally {
            System.clearProperty(StandInUpdate.URL_PROPERTY);
            System.clearProperty("auworldservice.terms.url");
            System.clearProperty("auworldservice.privacy.url");
        }
    }

    /** The host shows the page whole, then the user agrees. */
    private static void agree(AppHost host, Activity screen, int agreeButton) {
        WebView webView = SignInHost.webViewOf(screen);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, SignInHost.loadedUrl(webView));
        host.settle();
        screen.findViewById(agreeButton).performClick();
        host.settle();
    }
}
