/*
 * Runs the real sign-in manager against the local sign-in service from SignInHost. The test plays
 * the browser's part, fetching each URL the sign-in screens load and handing the resulting
 * redirect back to them. Each test makes a fresh host, which points the app at the services
 * through system properties. Teardown cancels any pending sign-in before it closes the servers.
 * Results come through callbacks, so each test ends by pumping the main looper with
 * SignInHost.await until its callback list fills.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanretix.android.lola.client.oidc.CustomURLSchemeReceiveActivity;
import com.lanretix.android.lola.client.oidc.OidcCustomTabsActivity;
import com.lanretix.android.lola.client.oidc.OidcManager;
import com.lanretix.android.lola.client.oidc.OidcWebViewActivity;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Codes of the sign-in result (AuthManager over the sign-in client, against the sign-in service
 * stand-in): a silent request the service refuses is repeated with its sign-in page, a cancel
 * there ends with 1, a second sign-in while one runs is refused with 5, and tokens the service no
 * longer accepts give 52. With a browser, the sign-in runs in Custom Tabs and its redirects come
 * back through the custom-scheme receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInResultTest {

    private SignInHost host;
    private Activity activity;
    private AuthManager authManager;

    @Before
    public void setUp() throws Exception {
        // Created first so the service addresses are set before any sign-in starts.
        host = new SignInHost();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        authManager = AuthManager.getInstance(activity);
    }

    @After
    public void tearDown() {
        // Cancelling before the servers close ends any sign-in still waiting, such as one left
        // behind by a failed assertion.
        OidcManager.getInstance().cancel();
        host.close();
    }

    @Test
    public void aCancelOnTheSignInPageEndsWith1AndASecondSignInMeanwhileIsRefusedWith5() throws Exception {
        final List<AuthManager.AuidResult> results = new ArrayList<>();
        // A 0 code only says the sign-in began; its outcome comes later through the callback. The
        // second call, made while the first still runs, is refused with 5 at once.
        assertEquals(0, authManager.getAuidToken(activity, results::add).getCode());
        assertEquals(5, authManager.getAuidToken(activity, results::add).getCode());

        // No browser resolves here, so the manager starts the WebView sign-in screen, built next
        // from the intent it started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OidcWebViewActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(OidcWebViewActivity.class, started).setup().get();
        WebView webView = SignInHost.webViewOf(screen);
        // The first load is the silent request; the service answers with a redirect carrying
        // error=login_required instead of a page.
        SignInHost.Page refused = host.get(SignInHost.loadedUrl(webView));
        assertTrue(refused.location.contains("error=login_required"));
        // The app must take over that redirect, which makes the screen load the interactive
        // sign-in page.
        assertTrue(SignInHost.redirect(webView, refused.location));

        // Looked up again because the screen may have swapped its WebView; a fresh lookup keeps
        // the test correct either way.
        webView = SignInHost.webViewOf(screen);
        SignInHost.Page form = host.get(SignInHost.loadedUrl(webView));
        assertEquals(200, form.status);
        // Cancel posts cancel=1 plus the form's hidden fields, and the service redirects back with
        // the outcome.
        SignInHost.Page canceled = host.cancelSignIn(form);
        assertTrue(SignInHost.redirect(webView, canceled.location));

        // The code arrives through a callback, so the main looper is pumped until it does.
        SignInHost.await(() -> !results.isEmpty());
        assertEquals(1, results.get(0).getCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withABrowserTheRedirectsComeBackThroughTheSchemeReceiverAndTheCodeGivesTokens() throws Exception {
        // An ACTION_VIEW intent for the service's authorize address is made resolvable to a
        // browser package, so the manager takes the Custom Tabs path instead of the WebView.
        Intent browsable = new Intent(Intent.ACTION_VIEW, Uri.parse(host.signIn.getBaseUrl() + "/oidc/authorize"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browsable, browser);
        final List<AuthManager.AuidResult> results = new ArrayList<>();
        assertEquals(0, authManager.getAuidToken(activity, results::add).getCode());

        // The tab screen is built from the intent the manager started; it then starts the browser
        // with the authorize URL as data, which the host fetches.
        ActivityController<OidcCustomTabsActivity> tabs =
                Robolectric.buildActivity(OidcCustomTabsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        SignInHost.Page refused = host.get(shadowOf(tabs.get()).getNextStartedActivity().getData().toString());
        // pause, newIntent, then resume mimics the tab screen going behind the browser and coming
        // back with the refused request's redirect.
        tabs.pause();
        tabs.newIntent(receive(refused.location));
        tabs.resume();

        // After resuming, the tab screen starts the browser again with the sign-in page, whose
        // form is submitted with the host's user.
        SignInHost.Page form = host.get(shadowOf(tabs.get()).getNextStartedActivity().getData().toString());
        SignInHost.Page signedIn = host.submitSignIn(form);
        tabs.pause();
        // After the successful redirect, no resume is issued; the test only waits for the result.
        tabs.newIntent(receive(signedIn.location));

        SignInHost.await(() -> !results.isEmpty());
        assertEquals(0, results.get(0).getCode());
        // The code 0 result leaves the manager signed in, and the tab screen finishes itself.
        assertTrue(authManager.isAlreadyAuthenticated());
        assertTrue(tabs.get().isFinishing());
    }

    /** The system opens the redirect in the scheme receiver, which passes it to the tab screen. */
    private Intent receive(String redirect) {
        // The receiver is opened the way the system would open the custom-scheme redirect. It must
        // finish at once, and the redirect it forwards is read as the next started intent.
        Activity receiver = Robolectric.buildActivity(CustomURLSchemeReceiveActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup().get();
        assertTrue(receiver.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tokensTheServiceNoLongerAcceptsGive52() {
        // A refresh token written straight into the manager's preferences makes it count as signed
        // in without any sign-in flow; the service does not accept this token.
        activity.getSharedPreferences("auth_manager", Context.MODE_PRIVATE).edit()
                .putString("refresh_token", "expired").commit();
        assertTrue(authManager.isAlreadyAuthenticated());
        final List<AuthManager.TokenResult> results = new ArrayList<>();

        // The 0 code only means the token request began; its outcome comes through the callback.
        assertEquals(0, authManager.getAuthToken(true, results::add).getCode());

        SignInHost.await(() -> !results.isEmpty());
        // The refused refresh gives 52 and drops the stored sign-in, so isLoggedIn turns false.
        assertEquals(52, results.get(0).getCode());
        assertFalse(AuthManager.isLoggedIn(activity));
    }
}
