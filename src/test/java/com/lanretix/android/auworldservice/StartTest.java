/*
 * Launches the app through AppHost and drives it screen by screen. settle lets pending work run
 * and returns a screen, top gives the screen now on top, and until repeats settle up to 20 times
 * waiting for a given screen type. The long test starts local page, update, reserve and sign-in
 * servers and points the app at them through system properties, which its finally block clears. It
 * then agrees to both consents, closes each notice, moves the setup wizard to its sign-in page,
 * signs in, and steps through the screens after that to MainActivity. It resets the process-wide
 * stores first, before any server starts.
 */
package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.lanretix.android.lola.client.oidc.OidcWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.logging.SignInHost;
import app.reset.ResetHelper;
import stubs.host.AppHost;
import stubs.pages.PageServer;
import stubs.reserve.ReserveServer;
import stubs.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensTheTermsScreen() {
        // With nothing stored on 44050, the start chain stops at the terms screen.
        Activity top = new AppHost().setNetworkOperator("44050").launch(MainActivity.class);

        assertTrue(String.valueOf(top), top instanceof InitialSettingTermsOfServiceActivity);
    }

    /**
     * A new user's first start on a Japanese network: both consents, the data update from the
     * stand-in, the notices, the setup wizard, the sign-in against the stand-ins and the steps
     * after it, then the main content with the signed-in line's reservations.
     */
    @Test
    public void firstStartWalksFromTheConsentsThroughTheSetupToTheMainContent() throws Exception {
        StandInUpdate.resetStores();
        // Port 0 lets each server take a free port. The app learns the ports only through the
        // properties set below.
        try (PageServer pages = PageServer.start(0); UpdateServer update = UpdateServer.start(0);
                ReserveServer reserve = ReserveServer.start(0); SignInHost signIn = new SignInHost()) {
            System.setProperty(StandInUpdate.URL_PROPERTY, update.getBaseUrl());
            System.setProperty("auworldservice.terms.url", pages.getTermsUrl());
            System.setProperty("auworldservice.privacy.url", pages.getPrivacyUrl());
            System.setProperty(ReserveServer.URL_PROPERTY, reserve.getBaseUrl());
            // One au line is added for the user so that its number can be looked for in the main
            // content at the end.
            signIn.portal.addLine(SignInHost.USER, "a", "au", "09011112222", "1.0GB", "0GB", "2026/12/31");
            AppHost host = new AppHost().setNetworkOperator("44050");

            // Agreeing to the terms leads to the privacy policy. Agreeing there leads on to the
            // update and the notices it brings.
            agree(host, host.launch(MainActivity.class), R.id.agree_btn);
            Activity privacy = host.top();
            assertTrue(String.valueOf(privacy), privacy instanceof InitialSettingPrivacyPolicyActivity);
            agree(host, privacy, R.id.agree_button);
            // Each notice screen is closed in turn, until none comes up within until's 20 settles.
            while (until(host, AppNotificationActivity.class) != null) {
                host.top().findViewById(R.id.NotificationDetail_CloseButton).performClick();
                host.settle();
            }

            InitialSettingActivity wizard = (InitialSettingActivity) host.top();
            ((ViewPager2) wizard.findViewById(R.id.viewpager)).setCurrentItem(2, false);
            host.settle();
            wizard.findViewById(R.id.auid_login_button).performClick();
            // The sign-in button starts OidcWebViewActivity, and the host signs in on it. The
            // login's result redirect is then handed to InitialSettingAuidActivity's WebView
            // client.
            signIn.signInOn(until(host, OidcWebViewActivity.class));

            WebView login = SignInHost.webViewOf(until(host, InitialSettingAuidActivity.class));
            SignInHost.redirect(login, signIn.awaitLogin(login).location);
            // The button on InitialSetting1_8Activity moves on to InitialSetting1_15Activity.
            until(host, InitialSetting1_8Activity.class).findViewById(R.id.button).performClick();
            Activity setting = until(host, InitialSetting1_15Activity.class);
            // The user comes back from the system's data roaming settings.
            shadowOf(setting).receiveResult(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS), Activity.RESULT_CANCELED, null);
            // The completion screen's back button leaves the setup for MainActivity.
            until(host, InitialSetting1_9Activity.class).findViewById(R.id.button_back).performClick();

            MainActivity main = (MainActivity) until(host, MainActivity.class);
            // The setup must now be stored as done.
            assertTrue(new ResetHelper(main).isInitialSettingDone());
            Fragment unitCheck = main.getSupportFragmentManager().findFragmentByTag("UnitCheckFragment");
            // The reservation list is a child fragment of UnitCheckFragment. Up to 50 settles are
            // allowed for it to appear before the line's number is looked for among the visible
            // texts.
            for (int i = 0; i < 50 && unitCheck.getChildFragmentManager().findFragmentByTag("ReserveEntryFragment") == null; i++) {
                host.settle();
            }
            assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("09011112222"));
        } finally {
            System.clearProperty(StandInUpdate.URL_PROPERTY);
            System.clearProperty("auworldservice.terms.url");
            System.clearProperty("auworldservice.privacy.url");
            System.clearProperty(ReserveServer.URL_PROPERTY);
        }
    }

    /** Lets the app run until a screen of the type is on top; null when none comes. */
    private static Activity until(AppHost host, Class<? extends Activity> type) {
        // The loop runs at most 20 settles. The top is checked once more after the loop, so a type
        // that never shows gives null instead of failing here.
        for (int i = 0; i < 20 && !type.isInstance(host.top()); i++) {
            host.settle();
        }
        return type.isInstance(host.top()) ? host.top() : null;
    }

    /** The host shows the page whole, then the user agrees. */
    private static void agree(AppHost host, Activity screen, int agreeButton) {
        WebView webView = SignInHost.webViewOf(screen);
        // Calls the WebView client's onPageFinished for the loaded URL, then settles. Agree is
        // clicked only after the screen has handled the finished page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, SignInHost.loadedUrl(webView));
        host.settle();
        screen.findViewById(agreeButton).performClick();
        host.settle();
    }
}
