/*
 * Tests the au ID sign-in flows against a local SignInHost that serves both the sign-in service
 * and the portal; setUp adds three lines for SignInHost.USER. signIn builds
 * InitialSettingAuidActivity from an intent, then userSignsIn completes the service page in
 * OidcWebViewActivity. webLogin then lets the host follow the login WebView to its result and
 * returns whatever the screen starts next. Menu entry points come from fromMenu, which builds
 * MenuSettingsActivity on 44050 and returns the intent a row's click starts; each test then builds
 * that screen itself. tearDown cancels the OidcManager singleton and closes the host after each
 * test.
 */
package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;


import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.auid.AuidStore;
import app.auid.AuidStore.ContractInfo;
import app.auid.AuidStore.ContractInfo.ReserveKind;
import app.logging.AuthManager;
import app.logging.SignInHost;

import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.lola.client.oidc.OidcManager;
import com.lanretix.android.lola.client.oidc.OidcWebViewActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sign-in, token refresh, logout and check settings against the sign-in service and portal
 * stand-ins. The user signs in on the service's page; the host does what the WebViews do with
 * the pages (fetch, keep the cookies, hand each redirect to the WebView's client).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new host is created for each test in setUp and closed in tearDown. Tests reach the
     * portal's lines through host.portal.
     */
    private SignInHost host;

    @Before
    public void setUp() throws Exception {
        host = new SignInHost();
        // Lines a and b are au and line c is uq. The first test expects only a and c to be kept,
        // one line per kind, with a as the current line.
        host.portal.addLine(SignInHost.USER, "a", "au", "09011112222", "1.0GB", "0GB", "2026/12/31");
        host.portal.addLine(SignInHost.USER, "b", "au", "07055556666", "1.0GB", "0GB", "2026/12/31");
        host.portal.addLine(SignInHost.USER, "c", "uq", "08033334444", "1.0GB", "0GB", "2026/12/31");
    }

    @After
    public void tearDown() {
        // Cancels any sign-in left running on the OidcManager singleton so it does not carry into
        // the next test.
        OidcManager.getInstance().cancel();
        host.close();
    }

    /** The settings menu's row, tapped on a Japanese network: the screen it opens. */
    private Intent fromMenu(int row) {
        // 44050 is set on the telephony shadow directly, not through AppHost, and before the menu
        // is built.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("44050");
        Activity menu = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
        menu.findViewById(row).performClick();
        // The row's intent is only read from the menu's shadow; the screen it names is not
        // started.
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The user signs in on the service's page that the sign-in screen opened. */
    private void userSignsIn(Activity auid) throws Exception {
        // The sign-in screen starts OidcWebViewActivity itself. The test builds that activity from
        // the intent and lets the host sign in on its page, failing if the host could not.
        Intent started = shadowOf(auid).getNextStartedActivity();
        assertEquals(OidcWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(host.signInOn(Robolectric.buildActivity(OidcWebViewActivity.class, started).setup().get()));
    }

    /**
     * The login WebView gets its one-time URL; the host follows it to the result URL, and the
     * screen reads the portal page. Returns the next screen's intent.
     */
    private Intent webLogin(final Activity auid) throws Exception {
        final WebView webView = SignInHost.webViewOf(auid);
        // awaitLogin waits for the login WebView's URL and fetches it. The answer must be 302, and
        // its Location is handed to the WebView's client just as the WebView would hand it on.
        SignInHost.Page result = host.awaitLogin(webView);
        assertEquals(302, result.status);
        assertTrue(SignInHost.redirect(webView, result.location));
        // This waits until the screen finishes after reading the portal page; only then is the
        // intent it started checked.
        SignInHost.await(auid::isFinishing);
        return shadowOf(auid).getNextStartedActivity();
    }

    private Intent signIn(Intent intent) throws Exception {
        Activity auid = Robolectric.buildActivity(InitialSettingAuidActivity.class, intent).setup().get();
        userSignsIn(auid);
        return webLogin(auid);
    }

    @Test
    public void signingInSavesThePrimaryLinesAndGoesOnToDataRoaming() throws Exception {
        Intent next = signIn(new Intent(app, InitialSettingAuidActivity.class));

        AuidStore store = AuidStore.getInstance(app);
        // Lines are saved in the order au then uq, and the current line is the au one.
        assertEquals(Arrays.asList(new ContractInfo(ReserveKind.Au, "09011112222"),
                new ContractInfo(ReserveKind.Uq, "08033334444")), store.getContracts());
        assertEquals(new ContractInfo(ReserveKind.Au, "09011112222"), store.getCurrent());
        assertTrue(AuthManager.isLoggedIn(app));
        assertTrue(store.isAuidAvailable());
        assertEquals(InitialSetting1_8Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTokenRefreshReadsTheLinesAgainWithoutSigningIn() throws Exception {
        signIn(new Intent(app, InitialSettingAuidActivity.class));
        // The current line is switched to the uq line so the refresh can be seen to keep it. A
        // further au line under a is added, so the refresh must find one line more than the
        // sign-in did.
        AuidStore.getInstance(app).setCurrent(new ContractInfo(ReserveKind.Uq, "08033334444"));
        host.portal.addLine(SignInHost.USER, "a", "au", "09077778888", "1.0GB", "0GB", "2026/12/31");

        Activity refresh = Robolectric.buildActivity(InitialSettingAuidActivity.class,
                InitialSettingAuidActivity.createRefreshIntent(app, true)).setup().get();
        // A refresh intent opens no service page, so nothing is started before the login. After
        // the login the screen finishes with RESULT_OK rather than starting another screen.
        assertNull(shadowOf(refresh).getNextStartedActivity());
        assertNull(webLogin(refresh));

        assertEquals(Activity.RESULT_OK, shadowOf(refresh).getResultCode());
        // There are now three lines, because the refresh read the portal again and took in the
        // added au line, while the current line set above is kept.
        assertEquals(3, AuidStore.getInstance(app).getContracts().size());
        assertEquals(new ContractInfo(ReserveKind.Uq, "08033334444"), AuidStore.getInstance(app).getCurrent());
    }

    @Test
    public void logoutSignsOutOfThePortalAndClearsTheLines() throws Exception {
        signIn(new Intent(app, InitialSettingAuidActivity.class));
        // The logout row leads to StartLogoutActivity. Its confirm button reads OK, and clicking
        // it starts InitialSettingAuidActivity with a logout intent.
        Activity start = Robolectric.buildActivity(StartLogoutActivity.class, fromMenu(R.id.menu_section_1_item_5)).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) start).getSupportFragmentManager()
                .findFragmentByTag("tag_confirm_dialog");
        TextView confirm = dialog.getDialog().findViewById(R.id.btn_dialog_positive);
        assertEquals("OK", confirm.getText().toString());
        confirm.performClick();
        Intent logoutIntent = shadowOf(start).getNextStartedActivity();

        Activity logout = Robolectric.buildActivity(InitialSettingAuidActivity.class, logoutIntent).setup().get();
        WebView webView = SignInHost.webViewOf(logout);
        // The logout WebView's loaded URL is fetched through the host, and the redirect it returns
        // is handed back to the WebView's client.
        SignInHost.Page signedOut = host.get(SignInHost.loadedUrl(webView));
        assertTrue(SignInHost.redirect(webView, signedOut.location));

        assertTrue(logout.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        assertTrue(AuidStore.getInstance(app).getContracts().isEmpty());
        assertFalse(AuthManager.isLoggedIn(app));
        // The portal's main page now answers with a redirect, so the portal session has ended as
        // well as the app's stored lines.
        assertEquals(302, host.get(host.portal.getBaseUrl() + "/main/MainPage").status);
        // Feeding the logout result back to StartLogoutActivity makes it start MainActivity and
        // finish.
        shadowOf(start).receiveResult(logoutIntent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    /**
     * The pages' user agent asked for on a worker thread and, before it is read, on the main
     * thread: neither waits for the other, and both get it.
     */
    @Test
    public void theUserAgentIsReadForAWorkerAndTheMainThreadAlike() throws Exception {
        // Clears the cached user agent so both calls have to build it, rather than reading a value
        // an earlier test left.
        ReflectionHelpers.setStaticField(AuWorldService.class, "userAgent", null);
        AtomicReference<String> forWorker = new AtomicReference<>();
        // The worker asks first. The loop below sleeps up to 500 times 10 ms, 5 s in all, until
        // the main looper is no longer idle.
        Thread worker = new Thread(() -> forWorker.set(AuWorldService.getUserAgent(app, null)));
        worker.start();
        // The worker has posted its read to the main thread and waits for it.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }

        long start = System.nanoTime();
        // This call runs on the main thread while the worker's read is still queued there. It must
        // return within 2 s, so it cannot wait on the queued task, which only this thread could
        // run.
        String forMain = AuWorldService.getUserAgent(app, null);
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
        // Running the queued read lets the worker get its value; join then waits at most 10 s for
        // the worker.
        ShadowLooper.idleMainLooper();
        worker.join(10000);
        assertTrue(forMain, forMain.endsWith(" WorldDataFlat"));
        // Both callers get the same string, and it ends with the suffix the app adds.
        assertEquals(forMain, forWorker.get());
    }

    @Test
    public void checkSettingsLogsInAgainAndClosesAfterTheSetupEnds() throws Exception {
        // The check settings row opens MenuCheckSettingsActivity. Its reset button starts a
        // re-login intent, which goes through the same sign-in as a first start.
        Activity menu = Robolectric.buildActivity(MenuCheckSettingsActivity.class, fromMenu(R.id.menu_section_1_item_4)).setup().get();
        menu.findViewById(R.id.reset_auid_button).performClick();
        Intent relogin = shadowOf(menu).getNextStartedActivity();

        Intent next = signIn(relogin);
        // Two lines are kept, as in the first sign-in.
        assertEquals(2, AuidStore.getInstance(app).getContracts().size());

        // The completion screen gets the extras that the sign-in passed on. Its back button leads
        // to MenuCheckSettingsActivity, which must finish at once when built from that intent.
        Activity complete = Robolectric.buildActivity(InitialSetting1_9Activity.class,
                new Intent(app, InitialSetting1_9Activity.class).putExtras(next)).setup().get();
        complete.findViewById(R.id.button_back).performClick();
        Intent back = shadowOf(complete).getNextStartedActivity();
        Activity reopened = Robolectric.buildActivity(MenuCheckSettingsActivity.class, back).setup().get();
        assertTrue(reopened.isFinishing());
    }
}
