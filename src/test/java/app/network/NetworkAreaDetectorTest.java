package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.network.NetworkAreaDetector.NetworkArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The area of the network the phone is on, by its MCC/MNC: Japan for the carrier's own codes,
 * abroad for a carrier (or a country) in the outer database, none otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAreaDetectorTest {

    @Before
    public void setUp() {
        app.menu.OuterData.load();
    }

    private NetworkArea areaOf(String mccMnc) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator(mccMnc);
        return NetworkAreaDetector.getNetworkAreaByMccmnc();
    }

    @Test
    public void knownCarrierIsAbroadWithItsInformation() {
        NetworkArea area = areaOf("45005");
        assertEquals(NetworkArea.NETWORK_AREA_ABROAD, area);
        assertEquals("KR Telecom", area.getCarrierInformation().getCarrierName());
        assertEquals("45005", area.getOperatorCode());
    }

    @Test
    public void unknownCarrierOfKnownCountryIsAbroadWithoutInformation() {
        NetworkArea area = areaOf("45099");
        assertEquals(NetworkArea.NETWORK_AREA_ABROAD, area);
        assertNull(area.getCarrierInformation());
    }

    @Test
    public void japanAndUnknownCodes() {
        assertEquals(NetworkArea.NETWORK_AREA_JAPAN, areaOf("44050"));
        NetworkArea otherJapanese = areaOf("44010");
        assertEquals(NetworkArea.NETWORK_AREA_NONE, otherJapanese);
        assertEquals("44010", otherJapanese.getOperatorCode());
        assertEquals(NetworkArea.NETWORK_AREA_NONE, areaOf("99901"));
        assertEquals(NetworkArea.NETWORK_AREA_NONE, areaOf(""));
    }
}
