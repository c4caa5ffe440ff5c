/*
 * Checks with Robolectric that a hidden travel insurance banner stays hidden across a refresh, and
 * shows again on the refresh that follows a reservation change.
 */
package app.travelinsurance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TravelInsuranceHelperTest {

    @Test
    public void closedBannerComesBackAtTheStartAfterAReservationChange() {
        TravelInsuranceHelper helper = TravelInsuranceHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.setBannerHidden(true);
        helper.refresh();
        assertFalse(helper.isBannerVisible());

        // The reservation flag is set before refresh because the second assertion depends on
        // refresh reading it.
        helper.setReserveChanged(true);
        helper.refresh();
        assertTrue(helper.isBannerVisible());
    }
}
