/*
 * Builds an AuthErrorInfo from a result that holds only an error type's code, plus a refresh flag.
 * It then checks whether an error is reported, the title, message and extra button codes, and the
 * title text.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import result.ErrorType;

/**
 * The dialog of a sign-in result code: its buttons (1 retry, 5 close, 7 contact, 8 au ID page).
 */
@RunWith(RobolectricTestRunner.class)
public class AuthErrorInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private AuthErrorInfo info(ErrorType type, boolean refresh) {
        // The result is made from the numeric code alone, so the info can depend only on that code
        // and the refresh flag.
        return new AuthErrorInfo(context, new AuthManager.AuidResult(type.getCode()), refresh);
    }

    @Test
    public void successIsNoError() {
        assertFalse(info(ErrorType.VALID, false).hasError());
    }

    @Test
    public void aNetworkFailureOffersRetryAndClose() {
        AuthErrorInfo network = info(ErrorType.NETWORK_ERROR, false);

        assertTrue(network.hasError());
        assertEquals(1, network.getTitleCode());
        assertEquals(5, network.getMessageCode());
        // Extra code 0 means no third button, which matches the test offering only retry and
        // close.
        assertEquals(0, network.getExtraCode());
        assertEquals("Retry", network.getTitle(context));
    }

    @Test
    public void aServiceErrorAddsContactAndARefreshLeadsToTheAuIdPageInsteadOfClose() {
        AuthErrorInfo refresh = info(ErrorType.SERVER_ERROR, true);

        // With refresh true, the message slot holds 8 instead of the close code 5, and the service
        // error fills the extra slot with the contact code 7.
        assertEquals(1, refresh.getTitleCode());
        assertEquals(8, refresh.getMessageCode());
        assertEquals(7, refresh.getExtraCode());
    }
}
