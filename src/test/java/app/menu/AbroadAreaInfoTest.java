package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.network.NetworkAreaDetector;

import com.lanretix.android.auworldservice.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.captiveportal.CaptivePortalServer;

/**
 * Abroad on a network of the outer database: the carrier screen shows the network's country with
 * the local and Tokyo clocks, and the start-use page from the captive portal.
 */
@RunWith(RobolectricTestRunner.class)
public class AbroadAreaInfoTest {

    private CaptivePortalServer portal;

    @Before
    public void setUp() throws Exception {
        OuterData.load();
        portal = CaptivePortalServer.start(0);
        System.setProperty("auworldservice.captiveportal.url", portal.getBaseUrl());
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("45005");
        // Connected over the mobile network (the platform names its type).
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
    }

    @After
    public void tearDown() {
        System.clearProperty("auworldservice.captiveportal.url");
        portal.close();
    }

    @Test
    public void abroadNetworkShowsCountryClocksAndPortalPage() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(R.id.content_frame);
        host.setContentView(frame);
        NetworkAreaDetector.NetworkArea area = NetworkAreaDetector.getEffectiveNetworkArea();
        Fragment carrier = CarrierInfoFragment.newInstance(false, area.getOperatorCode(), area.getCarrierInformation());
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, carrier).commitNow();

        ShadowWebView web = shadowOf((WebView) host.findViewById(R.id.portal_web_view));
        for (int i = 0; i < 300 && web.getLastLoadDataWithBaseURL() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(portal.getBaseUrl(), web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("World data flat"));
        assertEquals("韓国", ((TextView) host.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertTrue(((TextView) host.findViewById(R.id.tv_local_time)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertTrue(((TextView) host.findViewById(R.id.tv_tokyo_time)).getText().toString().matches("\\d{1,2}:\\d\\d"));
    }
}
