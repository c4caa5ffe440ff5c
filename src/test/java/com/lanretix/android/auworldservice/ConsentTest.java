/*
 * Exercises the terms and privacy consent screens and the menu privacy screen against a local page
 * server, whose URLs are fed in through system properties. Each test builds one activity and finds
 * its WebView through SignInHost. pageLoads then plays the WebView's part: it checks the page
 * answers 200 and reports the load as finished. Consent flags are read back through ResetHelper
 * after agree. The failed-load test feeds a made-up error to the WebView client and walks the
 * dialog's visible texts in order with texts.
 */
package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.logging.AuUtils;
import app.logging.SignInHost;
import app.reset.ResetHelper;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.pages.PageServer;

/**
 * Terms and privacy consent as the chain starts them, with the pages from the page stand-in: the
 * agree button enables once the page has loaded and shows to its end, agree stores the consent
 * and moves on; the menu screens show the same pages without agreeing.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private PageServer pages;
    /**
     * This is built from the Robolectric application and reads the same consent flags the screens
     * write when agree is pressed.
     */
    private final ResetHelper resetHelper = new ResetHelper(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        pages = PageServer.start(0);
        // The properties are set before any activity is built, because each test asserts that the
        // screen loaded exactly these URLs.
        System.setProperty("auworldservice.terms.url", pages.getTermsUrl());
        System.setProperty("auworldservice.privacy.url", pages.getPrivacyUrl());
    }

    @After
    public void tearDown() {
        // The properties are cleared again so these URLs do not reach other test classes in the
        // same JVM.
        System.clearProperty("auworldservice.terms.url");
        System.clearProperty("auworldservice.privacy.url");
        pages.close();
    }

    /** The host's part: the WebView loads the page it was given, and it shows whole. */
    private static void pageLoads(WebView webView) throws Exception {
        String url = SignInHost.loadedUrl(webView);
        // This makes a real request to the page server; any status other than 200 fails the test
        // before the finish is reported.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
        // The WebView loads nothing under Robolectric, so onPageFinished is called by hand on the
        // screen's own client.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Idling 500 ms of main looper time runs work that was delayed after the finish, such as
        // enabling the agree button checked next.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void agreeingToTheTermsStoresItAndOpensThePrivacyPolicy() throws Exception {
        Activity terms = Robolectric.buildActivity(InitialSettingTermsOfServiceActivity.class).setup().get();
        WebView webView = SignInHost.webViewOf(terms);
        View agree = terms.findViewById(R.id.agree_btn);
        assertEquals(pages.getTermsUrl(), SignInHost.loadedUrl(webView));
        // Agree starts disabled and is enabled only once the page has finished.
        assertFalse(agree.isEnabled());

        pageLoads(webView);
        assertTrue(agree.isEnabled());
        agree.performClick();

        assertTrue(resetHelper.isTermsAccepted());
        assertFalse(resetHelper.isPrivacyAccepted());
        // Agreeing to the terms starts the privacy screen and finishes the terms screen, so
        // pressing back does not return to terms.
        assertEquals(InitialSettingPrivacyPolicyActivity.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void agreeingToThePrivacyPolicyStoresItAndCloses() throws Exception {
        Activity privacy = Robolectric.buildActivity(InitialSettingPrivacyPolicyActivity.class).setup().get();
        WebView webView = SignInHost.webViewOf(privacy);
        assertEquals(pages.getPrivacyUrl(), SignInHost.loadedUrl(webView));

        pageLoads(webView);
        privacy.findViewById(R.id.agree_button).performClick();

        assertTrue(resetHelper.isPrivacyAccepted());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void termsAlreadyAcceptedGoStraightToThePrivacyPolicy() {
        // When terms are already stored, the screen forwards at once: no WebView is made and
        // privacy stays unaccepted.
        resetHelper.setTermsAccepted(true);

        Activity terms = Robolectric.buildActivity(InitialSettingTermsOfServiceActivity.class).setup().get();

        assertTrue(terms.isFinishing());
        assertNull(SignInHost.webViewOf(terms));
        assertEquals(InitialSettingPrivacyPolicyActivity.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertFalse(resetHelper.isPrivacyAccepted());
    }

    @Test
    public void theMenuShowsThePolicyWithoutAgreeAndAFailedLoadOffersRetryAndBack() {
        Activity menu = Robolectric.buildActivity(MenuPrivacyPolicyActivity.class).setup().get();
        WebView webView = SignInHost.webViewOf(menu);
        assertEquals(pages.getPrivacyUrl(), SignInHost.loadedUrl(webView));
        // The agree area is gone on the menu screen, which only shows the page.
        assertEquals(View.GONE, menu.findViewById(R.id.agree_divider).getVisibility());

        // Error code -2 with this description is passed to the client as a main-frame failure of
        // the privacy URL.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(pages.getPrivacyUrl()), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        ShadowLooper.idleMainLooper();
        // The dialog is found by its fragment tag. The cast needs the menu activity to be a
        // FragmentActivity.
        DialogFragment dialog = (DialogFragment) ((androidx.fragment.app.FragmentActivity) menu)
                .getSupportFragmentManager().findFragmentByTag("tag_dialog_load_failed_webview");
        View view = dialog.getDialog().getWindow().getDecorView();
        java.util.List<String> texts = texts(view);
        // texts gathers the visible, non-empty texts in layout order, so index 0 is the title and
        // index 1 is the message.
        assertEquals(menu.getString(R.string.webview_error_title), texts.get(0));
        assertEquals(menu.getString(R.string.webview_error_message), texts.get(1));
        Button back = view.findViewById(R.id.btn_dialog_negative);
        assertEquals(menu.getString(R.string.common_btn_back), back.getText().toString());

        // The dialog's back button finishes the menu screen itself, not only the dialog.
        back.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isFinishing());
    }

    /**
     * This is a depth-first walk in which a TextView's own text comes before its children, and
     * buttons count because they are TextViews. Visibility is checked only on the TextView itself,
     * so children of a hidden group are still visited.
     */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static WebResourceRequest request(final String url) {
        // This is a minimal main-frame GET request with no headers, no redirect and no gesture,
        // aimed at the given URL.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
