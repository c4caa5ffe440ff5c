package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.reset.ResetHelper;

import com.lanretix.android.auworldservice.AppNotificationActivity;
import com.lanretix.android.auworldservice.MainActivity;
import com.lanretix.android.auworldservice.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.captiveportal.CaptivePortalServer;
import stubs.host.AppHost;

/**
 * Started abroad on a network of the outer database (data updated before the trip, set up done):
 * the main content shows the network's country with the local and Tokyo clocks, and the start-use
 * page from the captive portal; on Wi-Fi, the Wi-Fi error instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AbroadAreaInfoTest {

    private CaptivePortalServer portal;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OuterData.load();
        ResetHelper store = new ResetHelper(context);
        store.setTermsAccepted(true);
        store.setPrivacyAccepted(true);
        store.setInitialSettingDone(true);
        portal = CaptivePortalServer.start(0);
        System.setProperty("auworldservice.captiveportal.url", portal.getBaseUrl());
    }

    /** Connected over a network of this type (the platform names it), on the MCC/MNC 45005. */
    private Activity startOn(int type, String typeName) throws Exception {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", typeName);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        AppHost host = new AppHost().setNetworkOperator("45005");
        Activity top = host.launch(MainActivity.class);
        // The notices the update brought come first.
        for (int i = 0; i < 5 && top instanceof AppNotificationActivity; i++) {
            top.findViewById(R.id.NotificationDetail_CloseButton).performClick();
            top = host.settle();
        }
        assertTrue(String.valueOf(top), top instanceof MainActivity);
        return top;
    }

    @After
    public void tearDown() {
        System.clearProperty("auworldservice.captiveportal.url");
        portal.close();
    }

    @Test
    public void abroadNetworkShowsCountryClocksAndPortalPage() throws Exception {
        Activity main = startOn(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        View abroad = main.findViewById(R.id.cl_parent);
        ShadowWebView web = shadowOf((WebView) abroad.findViewById(R.id.portal_web_view));
        awaitPortalPage(web, null);
        assertEquals(portal.getBaseUrl(), web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("World data flat"));
        assertEquals("韓国", ((TextView) abroad.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertTrue(((TextView) abroad.findViewById(R.id.tv_local_time)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertTrue(((TextView) abroad.findViewById(R.id.tv_tokyo_time)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        // The country detail's support row, which nothing handles here, stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btnCarrierInfoSupport).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txtCarrierInfoSupport).getVisibility());
    }

    /**
     * The portal page is reloaded while the phone reports a Japanese network, which shows the
     * in-Japan page; back abroad as that page ends, the portal page comes again and stays.
     */
    @Test
    public void theInJapanPageGivesWayToThePortalPageOnce() throws Exception {
        Activity main = startOn(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        WebView webView = main.findViewById(R.id.portal_web_view);
        ShadowWebView web = shadowOf(webView);
        Object portalPage = awaitPortalPage(web, null);
        AppHost host = new AppHost();
        CaptivePortalFragment fragment = findPortal(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("UnitCheckFragment"));

        host.setNetworkOperator("44050");
        fragment.reloadPage();
        assertEquals("file:///android_asset/html/inJapan/3-1-error.html", web.getLastLoadedUrl());
        host.setNetworkOperator("45005");
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        awaitPortalPage(web, portalPage);
        web.getWebViewClient().onPageFinished(webView, portal.getBaseUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.pb_loading));
    }

    /** The portal fragment under this one, if any. */
    private static CaptivePortalFragment findPortal(Fragment fragment) {
        if (fragment instanceof CaptivePortalFragment) {
            return (CaptivePortalFragment) fragment;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            CaptivePortalFragment found = findPortal(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the WebView shows a portal page fetched after the one given. */
    private static Object awaitPortalPage(ShadowWebView web, Object before) throws InterruptedException {
        for (int i = 0; i < 300 && web.getLastLoadDataWithBaseURL() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotSame(before, web.getLastLoadDataWithBaseURL());
        return web.getLastLoadDataWithBaseURL();
    }

    /** On Wi-Fi abroad the start shows the Wi-Fi error instead of the content. */
    @Test
    public void wifiAbroadShowsItsErrorDialog() throws Exception {
        FragmentActivity top = (FragmentActivity) startOn(ConnectivityManager.TYPE_WIFI, "WIFI");
        DialogFragment dialog = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("dialog_tag_error");
        assertEquals(top.getString(R.string.error_connected_wifi_title),
                ((TextView) dialog.getView().findViewById(R.id.error_title)).getText().toString());
    }
}
