/*
 * Shows a system date picker dialog whose starting date and optional earliest and latest
 * selectable dates travel as serialized Calendar arguments set by newInstance. onCreateDialog
 * first resolves the result listener, then reads those arguments and builds the dialog. Picking a
 * date reports a copy of the starting Calendar moved to the chosen day. Cancelling reports
 * isCancel true with a null Calendar. Results carry the target fragment's request code, and
 * findTargetOfType is given a do-nothing listener as its fallback.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class DatePickerFragment extends BaseDialogFragment {

    /**
     * Receives each outcome: isCancel false with the picked date, or isCancel true with null.
     */
    public interface DateResultListener {
        void onDateResult(int requestCode, boolean isCancel, Calendar date);
    }

    protected DatePickerFragment.DateResultListener listener;

    public DatePickerFragment() {
        super();
    }

    /**
     * Any null Calendar is left out of the arguments, so the dialog falls back to the current date
     * for the start and applies no bound for a missing limit. The request code travels with the
     * target fragment link and is read back through getTargetRequestCode.
     */
    public static DatePickerFragment newInstance(Fragment targetFragment, int requestCode, Calendar initCalendar, Calendar minCalendar, Calendar maxCalendar) {
        DatePickerFragment f = new DatePickerFragment();
        Bundle args = new Bundle();
        if (initCalendar != null) {
            args.putSerializable("key_init_calendar", initCalendar);
        }
        if(minCalendar != null) {
            args.putSerializable("key_min_calendar",minCalendar);
        }
        if(maxCalendar != null) {
            args.putSerializable("key_max_calendar",maxCalendar);
        }
        f.setArguments(args);
        f.setTargetFragment(targetFragment, requestCode);
        return f;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // listener is set in onCreateDialog, which has run by the time the dialog exists and can
        // be cancelled.
        listener.onDateResult(getTargetRequestCode(), true, null);
    }

    @Override
    @SuppressLint("NewApi")
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        final Calendar initCalendar;
        final Calendar base;
        // Resolved before the dialog is built, because both the date callback and onCancel call
        // listener.
        resolveListener();

        boolean isCancelable = true;

        Bundle args = getArguments();

        Calendar minCalendar = null;
        Calendar maxCalendar = null;

        if (args != null) {
            // newInstance never stores key_cancelable, so for its instances this stays true.
            isCancelable = args.getBoolean("key_cancelable", true);
            initCalendar = (Calendar) args.getSerializable("key_init_calendar");
            if(args.containsKey("key_min_calendar")){
                minCalendar = (Calendar) args.getSerializable("key_min_calendar");
            }else{
                minCalendar = null;
            }
            if(args.containsKey("key_max_calendar")){
                maxCalendar = (Calendar) args.getSerializable("key_max_calendar");
            }else{
                maxCalendar = null;
            }
        } else {
            initCalendar = null;
        }

        // With no starting date the current time is used; base also supplies the time of day and
        // time zone kept in the result.
        base = (initCalendar != null) ? initCalendar : Calendar.getInstance();
        int initYear = base.get(Calendar.YEAR);
        // Calendar months are zero-based, which is the form DatePickerDialog takes, so no
        // adjustment is needed.
        int initMonth = base.get(Calendar.MONTH);
        int initDay = base.get(Calendar.DAY_OF_MONTH);

        dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Cloning leaves base unchanged for repeated picks and keeps its time of day: a
                // base at 09:30 yields 09:30 on the chosen day.
                Calendar result = (Calendar) base.clone();
                result.set(year, month, day);

                listener.onDateResult(getTargetRequestCode(), false, result);
            }
        }, initYear, initMonth, initDay);

        DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
        if (datePicker != null) {
            // Bounds are the epoch milliseconds of the given Calendars, so their time of day is
            // part of the limit too.
            if(minCalendar != null) {
                datePicker.setMinDate(minCalendar.getTimeInMillis());
            }
            if(maxCalendar != null) {
                datePicker.setMaxDate(maxCalendar.getTimeInMillis());
            }
        }


        setCancelable(isCancelable);

        return dialog;
    }

    @Override
    protected void resolveListener() {
        listener = findTargetOfType(DatePickerFragment.DateResultListener.class, new DatePickerFragment.DateResultListener() {
            @Override
            public void onDateResult(int requestCode, boolean isCancel, Calendar calendar) {
                // Do nothing here
            }
        });
    }
}
