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

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensTheTermsScreen() {
        Activity top = new AppHost().setNetworkOperator("44050").launch(MainActivity.class);

        assertTrue(String.valueOf(top), top instanceof InitialSettingTermsOfServiceActivity);
    }

    /** Each consent's result reaches the chain, which then opens its next pending step. */
    @Test
    public void consentingMovesTheChainOnToTheDataUpdate() throws Exception {
        try (PageServer pages = PageServer.start(0)) {
            System.setProperty("auworldservice.terms.url", pages.getTermsUrl());
            System.setProperty("auworldservice.privacy.url", pages.getPrivacyUrl());
            AppHost host = new AppHost().setNetworkOperator("44050");

            agree(host, host.launch(MainActivity.class), R.id.agree_btn);
            Activity privacy = host.top();
            assertTrue(String.valueOf(privacy), privacy instanceof InitialSettingPrivacyPolicyActivity);
            agree(host, privacy, R.id.agree_button);

            assertTrue(String.valueOf(host.top()), host.top() instanceof UpdateActivity);
        } finally {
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
