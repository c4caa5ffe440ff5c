/*
 * Drives a minimal host activity through the base activity's and base fragment's helpers.
 * Fragments they add are found under their simple class name. A back press pops a stacked fragment
 * before it finishes the activity. openUrl turns a phone number into a dial intent and a web
 * address into a view intent. The host builds its container in code, so no layout resource is
 * needed.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.lanretix.android.auworldservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Id given to the code-built container; it only has to match between setId and the fragment
     * calls.
     */
    private static final int CONTAINER = 0x100;

    public static class HostActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the activity is created with the app theme
            // already applied.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
            // Registers the base activity's back handling, which the two back presses in the first
            // test exercise.
            registerBackCallback();
            replaceFragment(CONTAINER, new FirstFragment());
        }
    }

    public static class FirstFragment extends BaseFragment {
    }

    public static class SecondFragment extends BaseFragment {
    }

    @Test
    public void fragmentsGoUnderTheirClassNameAndBackPopsBeforeFinishing() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        // The lookup by simple class name shows that replaceFragment tags with it; a null here
        // would throw on the next line.
        BaseFragment first = (BaseFragment) manager.findFragmentByTag("FirstFragment");
        // The transaction does not run at once, hence executePendingTransactions before the tag
        // lookup.
        first.replaceFragmentAndAddToBackStack(manager, CONTAINER, new SecondFragment(), null, 0);
        manager.executePendingTransactions();
        assertNotNull(manager.findFragmentByTag("SecondFragment"));

        // First back press: the back stack holds the second fragment, so it is popped and the
        // activity must stay open.
        activity.getOnBackPressedDispatcher().onBackPressed();
        manager.executePendingTransactions();
        assertNull(manager.findFragmentByTag("SecondFragment"));
        assertFalse(activity.isFinishing());

        // Second back press: with the back stack now empty, the activity finishes instead.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlDialsAPhoneNumber() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The plus-prefixed number comes back as a tel: URI in an ACTION_DIAL intent rather than a
        // view intent.
        activity.openUrl("+1-555-0100");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-555-0100", dial.getDataString());
        // getNextStartedActivity takes started intents in order, so this reads the one the web
        // address produced.
        activity.openUrl("https://support.example/a");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
