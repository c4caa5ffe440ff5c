/*
 * Shows Selectable choices as radio buttons inside a message dialog with OK and Cancel buttons,
 * and reports the checked choice on dismissal. buildMessageView adds one RadioButton per non-null
 * entry, gives each a freshly generated view id that keys items, and checks the entry equal to the
 * default. A click records whether the positive button was pressed and dismisses the dialog.
 * onDismiss looks up the checked button's id in items and passes the tag, the flag and that
 * Selectable to the listener resolved in onResume.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.view.ViewCompat;

import app.analytics.AnalyticsScreen;

import com.lanretix.android.auworldservice.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RadioChoiceDialogFragment extends MessageDialog {
    
    public interface Selectable extends Serializable {
        String getLabel(Context context);
    }

    public interface SelectionListener {
        void onSelectionMade(String tag, boolean positiveClicked, Selectable selection);
    }

    private SelectionListener listener;

    private RadioGroup radioGroup;
    /**
     * Keys are generated view ids, not list positions, so lookups go through the checked button's
     * id.
     */
    private HashMap<Integer, Selectable> items = new HashMap<Integer, Selectable>();

    /**
     * False until the positive button is clicked; closing without a click reports false.
     */
    private boolean positiveClicked = false;

    public static RadioChoiceDialogFragment newInstance(Context context, ArrayList<Selectable> selectables, Selectable defaultSelectable, AnalyticsScreen analyticsScreen) {
        RadioChoiceDialogFragment dialog = new RadioChoiceDialogFragment();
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
            RadioButton radioButton;
            Selectable selected = null;

            // With nothing checked the id is View.NO_ID (-1), findViewById finds nothing for it,
            // and the selection stays null.
            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
            radioButton = (RadioButton) radioGroup.findViewById(checkedRadioButtonId);
            if (radioButton != null) {
                selected = items.get(radioButton.getId());
            }

            // Reported on every dismissal, confirmed or not; listeners tell the cases apart by
            // positiveClicked.
            listener.onSelectionMade(getTag(), positiveClicked, selected);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        listener = findTargetOfType(RadioChoiceDialogFragment.SelectionListener.class, new SelectionListener() {
            @Override
            public void onSelectionMade(String tag, boolean positiveClicked, Selectable selection) {
                // Do nothing here...
            }
        });
    }

    @Override
    protected View buildMessageView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View result = null;
        if (container == null) {
            return result;
        }

        result = inflater.inflate(R.layout.alert_dialog_radio_group, container, false);
        if (result != null) {
            radioGroup = (RadioGroup) result.findViewById(R.id.rg_radio_choice);

            ArrayList<Selectable> selectables = (ArrayList<Selectable>) args.getSerializable("key_extra_selects");
            Selectable defaultSelectable = (Selectable) args.getSerializable("key_extra_default_select");
            // A null list adds no buttons, so nothing can be checked and the reported selection is
            // null.
            if(selectables != null ) {
                for (Selectable selectable : selectables) {
                    if (selectable == null) {
                        continue;
                    }
                    RadioButton radioButton = new RadioButton(getContext());
                    // getDimension already returns pixels, so the size is applied with
                    // COMPLEX_UNIT_PX rather than the default sp unit.
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimension(R.dimen.radio_choice_text_size));
                    radioButton.setText(selectable.getLabel(getContext()));
                    // generateViewId gives an id not used by other views, so each button's id keys
                    // its own entry in items.
                    int id = ViewCompat.generateViewId();
                    radioButton.setId(id);

                    items.put(id, selectable);

                    // The button joins the group before it is checked, so the group keeps only one
                    // button checked; if several entries equal the default, the last one ends up
                    // checked.
                    radioGroup.addView(radioButton);

                    if (defaultSelectable != null && selectable.equals(defaultSelectable)) {
                        radioButton.setChecked(true);
                    }
                }
            }
        }

        return result;
    }

}
