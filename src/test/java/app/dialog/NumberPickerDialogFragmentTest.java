/*
 * Opens the plan picker over a list whose middle entry is null. It checks that the NumberPicker
 * shows only the non-null labels, with its range and current value counted over the shortened
 * list.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsScreen;

import com.lanretix.android.auworldservice.MenuVersionInfoActivity;
import com.lanretix.android.auworldservice.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The picker of the reservation's plan, given a list with a missing entry. */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerDialogFragmentTest {

    @Test
    public void aMissingEntryIsSkippedAndTheOthersArePicked() {
        // Each Selectable turns a context into its label; these ignore the context and return
        // fixed text.
        NumberPickerDialogFragment.Selectable day = context -> "1 day";
        NumberPickerDialogFragment.Selectable week = context -> "7 days";
        ArrayList<NumberPickerDialogFragment.Selectable> items = new ArrayList<>();
        items.add(day);
        items.add(null);
        items.add(week);
        FragmentActivity activity = Robolectric.buildActivity(MenuVersionInfoActivity.class).setup().get();
        // The week entry is preselected; it sits at index 2 in the given list but at index 1 once
        // the null is dropped.
        NumberPickerDialogFragment dialog = NumberPickerDialogFragment.newInstance(activity, items, week,
                AnalyticsScreen.SelectReservationCourse);
        dialog.show(activity.getSupportFragmentManager(), null);
        // Showing is queued, so the looper is idled before the dialog's view exists.
        ShadowLooper.idleMainLooper();

        NumberPicker picker = dialog.getView().findViewById(R.id.number_picker);
        assertArrayEquals(new String[] {"1 day", "7 days"}, picker.getDisplayedValues());
        // Two labels give a range of 0 to 1, so the max is 1, not the 2 that three entries would
        // give.
        assertEquals(1, picker.getMaxValue());
        // Value 1 selects "7 days", the preselected entry after the skip.
        assertEquals(1, picker.getValue());
    }
}
