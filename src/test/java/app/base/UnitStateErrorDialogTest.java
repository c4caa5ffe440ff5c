/*
 * Hosts a bare UnitStateFragment subclass, shows its network-state error dialog for airplane mode
 * twice, and clicks a different button each time. A two-slot counter array records retries and
 * cancels. The second round therefore also proves that the cancel button does not trigger a retry.
 * Each dialog is looked up by its fragment tag only after the main looper is idled, because
 * showing it does not happen at once.
 */
package app.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.auworldservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.network.NetworkAreaDetector.NetworkArea;

/**
 * The error dialog of a network state answers the screen waiting for it: its retry button as
 * retry, its cancel button as cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitStateErrorDialogTest {

    private static final int CONTAINER = 0x100;

    public static class HostActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
            // The fragment is tagged with its simple class name, which the test uses to find it;
            // unlike the other host, no back callback is registered.
            replaceFragment(CONTAINER, new StateFragment());
        }
    }

    public static class StateFragment extends UnitStateFragment {
    }

    @Test
    public void retryAndCancelReachTheWaitingScreen() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        StateFragment screen = (StateFragment) manager.findFragmentByTag("StateFragment");
        // Index 0 counts retries and index 1 counts cancels; an array lets the anonymous listener
        // change them.
        final int[] answers = new int[2];
        UnitStateFragment.DialogResultListener listener = new UnitStateFragment.DialogResultListener() {
            @Override
            public void onRetry() {
                answers[0]++;
            }

            @Override
            public boolean onCancel() {
                answers[1]++;
                // The return value is fixed at true; the test only checks that the call happened.
                return true;
            }
        };

        screen.showUnitStateError(NetworkArea.AIRPLANE_MODE_ON, listener, true);
        // Idling the main looper lets the queued dialog transaction run, so findFragmentByTag can
        // see the dialog and its view.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) manager.findFragmentByTag("dialog_tag_error")).getView().findViewById(R.id.dialog_btn_left).performClick();
        // The dialog's left button acts as retry: one click gives exactly one onRetry.
        assertEquals(1, answers[0]);

        // The same listener is passed again, so the counters carry over from the first round.
        screen.showUnitStateError(NetworkArea.AIRPLANE_MODE_ON, listener, true);
        ShadowLooper.idleMainLooper();
        ((DialogFragment) manager.findFragmentByTag("dialog_tag_error")).getView().findViewById(R.id.btn_cancel).performClick();
        // The retry count staying at 1 shows that the cancel button reached only onCancel.
        assertEquals(1, answers[0]);
        assertEquals(1, answers[1]);
    }
}
