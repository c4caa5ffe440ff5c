/*
 * Shows a list of Selectable choices in a NumberPicker inside a message dialog with OK and Cancel
 * buttons, and reports the choice on dismissal. newInstance serializes the list and the default
 * into the arguments. buildMessageView skips null entries, maps each picker position to its
 * Selectable in items, and preselects the default. A click records whether the positive button was
 * pressed and dismisses the dialog. onDismiss then passes the tag, that flag and the Selectable at
 * the picker's current value to the listener found in onResume.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import app.analytics.AnalyticsScreen;

import com.lanretix.android.auworldservice.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class NumberPickerDialogFragment extends MessageDialog {
    
    public interface Selectable extends Serializable {
        String getLabel(Context context);
    }

    public interface SelectionListener {
        void onSelectionMade(String tag, boolean positiveClicked, Selectable selection);
    }

    /**
     * Resolved in onResume with a do-nothing fallback; while it is null, onDismiss reports
     * nothing.
     */
    private NumberPickerDialogFragment.SelectionListener listener;

    private NumberPicker picker = null;
    /**
     * Keys are picker positions from 0 to the maximum value, counting only non-null entries.
     */
    private HashMap<Integer, Selectable> items = new HashMap<Integer, Selectable>();

    /**
     * Stays false when the dialog closes without a button click, so such closes are reported as
     * not confirmed.
     */
    private boolean positiveClicked = false;

    public static NumberPickerDialogFragment newInstance(Context context, ArrayList<Selectable> selectables, Selectable defaultSelectable, AnalyticsScreen analyticsScreen) {
        NumberPickerDialogFragment dialog = new NumberPickerDialogFragment();
        Bundle args = buildArgumentsWithResourceIds(context, -1, -1, -1, android.R.string.ok, android.R.string.cancel, analyticsScreen);
        args.putSerializable("key_extra_selects", selectables);
        args.putSerializable("key_extra_default_select", defaultSelectable);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the positive button counts as not confirming.
        positiveClicked = (v.getId() == R.id.btn_dialog_positive);
        dismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            Selectable selected = null;
            if (picker != null) {
                // The selection is reported even when positiveClicked is false, so listeners
                // decide by that flag whether to use it.
                int pickedIndex = picker.getValue();
                selected = items.get(pickedIndex);
            }
            listener.onSelectionMade(getTag(), positiveClicked, selected);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        listener = findTargetOfType(NumberPickerDialogFragment.SelectionListener.class, new NumberPickerDialogFragment.SelectionListener() {
            @Override
            public void onSelectionMade(String tag, boolean positiveClicked, Selectable selection) {
                // Do nothing here...
            }
        });
    }

    @Override
    protected View buildMessageView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View result = null;
        // Without a container nothing is built, picker stays null, and onDismiss then reports a
        // null selection.
        if (container == null) {
            return result;
        }

        result = inflater.inflate(R.layout.alert_dialog_number_picker, container, false);
        if (result != null) {
            picker = (NumberPicker) result.findViewById(R.id.number_picker);
            if (picker != null) {
                ArrayList<Selectable> selectables = (ArrayList<Selectable>) args.getSerializable("key_extra_selects");
                Selectable defaultSelectable = (Selectable) args.getSerializable("key_extra_default_select");

                // An empty or missing list leaves the picker unconfigured and items empty, so the
                // reported selection is null.
                if(selectables != null && selectables.size() > 0){
                    picker.setMinValue(0);
                    // Null entries are skipped below, so they take no place in the range.
                    picker.setMaxValue(selectables.size() - Collections.frequency(selectables, null) - 1);

                    // For five entries with one null, the range is 0 to 3, matching the four
                    // labels collected below.
                    int displayIndex = 0;
                    int defaultIndex = 0;
                    ArrayList<String> values = new ArrayList<String>();
                    for (Selectable selectable : selectables) {
                        if (selectable == null) {
                            continue;
                        }

                        items.put(displayIndex, selectable);

                        values.add(selectable.getLabel(getContext()));

                        // If several entries equal the default, the last one wins; with no match,
                        // position 0 stays selected.
                        if (defaultSelectable != null && selectable.equals(defaultSelectable)) {
                            defaultIndex = displayIndex;
                        }
                        displayIndex++;
                    }
                    // The array holds exactly one label per position in the range set above, as
                    // NumberPicker requires for displayed values.
                    picker.setDisplayedValues(values.toArray(new String[values.size()]));

                    picker.setValue(defaultIndex);
                }
            }
        }

        return result;
    }

}
