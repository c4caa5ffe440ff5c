package stubs.host;

import com.lanretix.android.auworldservice.MainActivity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.captiveportal.CaptivePortalServer;
import stubs.pages.PageServer;
import stubs.portal.PortalServer;
import stubs.reserve.ReserveServer;
import stubs.safety.SafetyServer;
import stubs.signin.SignInServer;
import stubs.update.UpdateServer;

/**
 * Starts the app as its host does (README, "Start"): the stand-in servers on 127.0.0.1 with the
 * app's server settings pointed at them, the phone's network operator from the setting
 * {@code operator} (e.g. 44050 for a Japanese network, another MCC+MNC for abroad, empty for no
 * network), then MainActivity from the launcher. Prints the Activity on top and its visible texts.
 * Run by name only: {@code mvn -q test -Dtest=AppLauncher -Doperator=44050}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        try (UpdateServer update = UpdateServer.start(0); ReserveServer reserve = ReserveServer.start(0);
             PageServer pages = PageServer.start(0); SignInServer signIn = SignInServer.start(0);
             PortalServer portal = PortalServer.start(0, signIn::userOfSession, signIn.getWebLoginUrl());
             SafetyServer safety = SafetyServer.start(0); CaptivePortalServer captivePortal = CaptivePortalServer.start(0)) {
            System.setProperty("auworldservice.update.url", update.getBaseUrl());
            System.setProperty(ReserveServer.URL_PROPERTY, reserve.getBaseUrl());
            System.setProperty("auworldservice.terms.url", pages.getTermsUrl());
            System.setProperty("auworldservice.privacy.url", pages.getPrivacyUrl());
            System.setProperty(SignInServer.URL_PROPERTY, signIn.getBaseUrl());
            System.setProperty(PortalServer.URL_PROPERTY, portal.getBaseUrl());
            System.setProperty("auworldservice.safety.url", safety.getBaseUrl());
            System.setProperty("auworldservice.captiveportal.url", captivePortal.getBaseUrl());

            AppHost host = new AppHost().setNetworkOperator(System.getProperty("operator", "44050"));
            Activity top = host.launch(MainActivity.class);

            System.out.println("On top: " + (top == null ? "nothing (the app has closed)" : top.getClass().getName()));
            for (String text : host.visibleTexts()) {
                System.out.println("  " + text);
            }
        }
    }
}
