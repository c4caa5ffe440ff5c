/*
 * Shows a 24-hour time picker that starts from a time passed as a serialized Calendar argument. It
 * reports the picked time, or a cancellation, to the target fragment's listener along with its
 * request code. onCreateDialog resolves the listener first, then builds an AlertDialog around a
 * TimePicker from a custom layout on API 24 and a TimePickerDialog on other versions. Both paths
 * copy the starting Calendar and set only the hour and minute. Cancelling, including through the
 * negative button on API 24, ends in onCancel, which reports isCancel true with a null time.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.lanretix.android.auworldservice.R;

import java.util.Calendar;

public class TimePickerFragment extends BaseDialogFragment {

    public interface TimeResultListener {
        void onTimeResult(int requestCode, boolean isCancel, Calendar time);
    }

    protected TimePickerFragment.TimeResultListener listener;

    public TimePickerFragment() {
        super();
    }

    /**
     * A null starting Calendar is not stored, so the dialog opens at the current time.
     */
    public static TimePickerFragment newInstance(Fragment targetFragment, int requestCode, Calendar initCalendar) {
        TimePickerFragment f = new TimePickerFragment();
        Bundle args = new Bundle();
        if (initCalendar != null) {
            args.putSerializable("key_init_calendar", initCalendar);
        }
        f.setArguments(args);
        f.setTargetFragment(targetFragment, requestCode);
        return f;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // listener is set in onCreateDialog, which has run by the time the dialog can be
        // cancelled.
        listener.onTimeResult(getTargetRequestCode(), true, null);
    }

    @Override
    @SuppressLint("NewApi")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;

        // Must come before the dialog is built, because every button and time callback calls
        // listener.
        resolveListener();

        boolean isCancelable = true;

        Bundle args = getArguments();
        final Calendar initCalendar;
        if (args != null) {
            // newInstance never stores key_cancelable, so for its instances the dialog stays
            // cancelable.
            isCancelable = args.getBoolean("key_cancelable", true);
            initCalendar = (Calendar) args.getSerializable("key_init_calendar");
        } else {
            initCalendar = null;
        }
        
        final Calendar base = (initCalendar != null) ? initCalendar : Calendar.getInstance();

        // HOUR_OF_DAY is the 0 to 23 hour that fits the 24-hour pickers below; a base at 15:40
        // gives 15 and 40.
        int initHour = base.get(Calendar.HOUR_OF_DAY);
        int initMinute = base.get(Calendar.MINUTE);

        // On API 24 a TimePicker from a custom layout is shown in an AlertDialog instead of TimePickerDialog
        if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            LayoutInflater inflater = LayoutInflater.from(requireActivity());
            View view = inflater.inflate(R.layout.time_picker, null, false);

            TimePicker timePicker = (TimePicker) view.findViewById(R.id.number_picker);
            // setHour and setMinute need API 23; this branch runs only on API 24, so both calls
            // are available there.
            timePicker.setHour(initHour);
            timePicker.setMinute(initMinute);
            timePicker.setIs24HourView(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.DialogStyle);
            builder.setView(view);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // As in the other branch, the clone keeps base's date and seconds: a base at
                    // 08:15:42 with 21:05 picked gives 21:05:42 on the same date.
                    Calendar result = (Calendar) base.clone();

                    result.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    result.set(Calendar.MINUTE, timePicker.getMinute());

                    listener.onTimeResult(getTargetRequestCode(), false, result);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Calls cancel rather than dismiss, so the fragment's onCancel runs and the
                    // listener receives isCancel true.
                    dialogInterface.cancel();
                }
            });
            dialog = builder.create();
        } else {
            // The trailing true argument selects 24-hour display, matching setIs24HourView in the
            // API 24 branch.
            dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    // The base's date and seconds are kept.
                    Calendar result = (Calendar) base.clone();

                    result.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    result.set(Calendar.MINUTE, minute);

                    listener.onTimeResult(getTargetRequestCode(), false, result);
                }
            }, initHour, initMinute, true);
        }


        setCancelable(isCancelable);

        return dialog;
    }

    @Override
    protected void resolveListener() {
        listener = findTargetOfType(TimePickerFragment.TimeResultListener.class, new TimePickerFragment.TimeResultListener() {
            @Override
            public void onTimeResult(int requestCode, boolean isCancel, Calendar time) {
                // Do nothing here
            }
        });
    }
}
