/*
 * Lets the user create a new reservation or edit an existing one. The state is a start date and
 * time, an entrance country, an optional exit country and a plan period. Pickers, the country
 * search activity and the plan dialog change those fields in place, and each change ends in
 * updateViews, which redraws every label from them. Submitting builds a ReserveInfo and asks
 * ReserveManager for available plans. ReservationQueryCallback then checks the answer and either
 * shows an error dialog or replaces this screen with ReserveEditFragment.
 */
package app.reserve.ui;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.auid.AuidStore;
import app.dialog.DatePickerFragment;
import app.dialog.NumberPickerDialogFragment;
import app.dialog.TimePickerFragment;
import app.dialog.ValueCallback;
import app.logging.AuUtils;
import app.logging.DateFormatUtil;
import app.logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.ReserveDelayedArrivalActivity;
import com.lanretix.android.auworldservice.ReserveOverDaysActivity;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.model.CountryRegionInformation;
import com.lanretix.android.auworldservice.reserve.ReserveHttpData;
import com.lanretix.android.auworldservice.reserve.ReserveManager;
import com.lanretix.android.auworldservice.reserve.ReserveManager.ReserveInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Receives results from the date picker, the time picker and the plan picker, and receives dialog
 * button callbacks through ValueCallback, which routes the over-days error to its own screen.
 */
public class ReservationEditFragment extends ReserveBaseFragment
        implements DatePickerFragment.DateResultListener,
                   TimePickerFragment.TimeResultListener,
                   NumberPickerDialogFragment.SelectionListener,
                   ValueCallback
{
    private Button submitButton;
    private Button backButton;

    private TextView headerText;
    private TextView countryNameText;
    private Button selectCountryButton;
    private TextView startDateText;
    private TextView endDateText;
    private View warningSection;
    private TextView helpLinkText;
    private TextView planTypeText;
    private TextView delayedArrivalLinkText;
    private TextView serviceChargeLinkText;
    private TextView localTimeText;
    private TextView localCountryText;
    private TextView otherRegionLinkText;
    private TextView localDateText;
    private Button chargeDetailButton;

    /**
     * Set only by submitReservation when no entrance country is chosen. It drives the warning
     * section and the warning button background, and updateViews clears it as soon as a country
     * exists.
     */
    private boolean isCountryMissing = false;

    /**
     * The reservation start. The date and time pickers change this one object through setDate and
     * setTime rather than replacing it.
     */
    private ReserveInfo.ReserveDateTime reserveDateTime;
    /**
     * Package-private because QueryResultRunnable reads it when matching the returned plans.
     */
    ReserveInfo.ValidityPeriod planType;
    /**
     * Null in create mode. When present, it switches the header, the submit label and the charge
     * button to edit mode and supplies the subscription id sent with the query.
     */
    private ReserveInfo originalData;

    /**
     * The entrance country, set by search request code 1. Its absence is what blocks submission.
     */
    private CountryRegionInformation countryRegion;
    /**
     * An optional exit country, set by search request code 2. It overrides the entrance country
     * only where the end of the plan is concerned.
     */
    private CountryRegionInformation overrideCountryRegion;

    private void goBack() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.onBackPressed();
    }

    /**
     * Returns the exit override when set, otherwise the entrance country, and null when neither is
     * chosen.
     */
    private CountryRegionInformation getEffectiveCountryRegion() {
        CountryRegionInformation region = overrideCountryRegion;
        if (region == null) {
            region = countryRegion;
        }
        return region;
    }

    public ReservationEditFragment() {
    }

    /**
     * With null originalData the bundle carries no key, so onCreate leaves originalData null and
     * the fragment runs in create mode.
     */
    public static ReservationEditFragment newInstance(ReserveInfo originalData) {
        final ReservationEditFragment fragment = new ReservationEditFragment();
        final Bundle bundle = new Bundle();
        if (originalData != null) {
            bundle.putSerializable("key_original_data", originalData);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    final boolean hasOriginalData() {
        return originalData != null;
    }

    private boolean hasCountryRegion() {
        return countryRegion != null;
    }

    /**
     * The lookup result is dropped when it is null, so an unknown id changes nothing. Nothing is
     * redrawn here; the new country shows when updateViews runs again in onResume.
     */
    private void applyCountryRegionResult(int requestCode, long countryRegionId) {
        final Context context = getContext();
        final CountryRegionInformation country =
                AuWorldServiceOuterDBManagerHelper.getCountryRegionInfo(context, countryRegionId);
        if (country == null) {
            return;
        }

        switch (requestCode) {
        case 1:
            this.countryRegion = country;
            break;
        case 2:
            this.overrideCountryRegion = country;
            break;
        default:
            break;
        }
    }

    /**
     * Resets every field to the create-mode defaults first, then overlays the values the existing
     * reservation has. A null start date or null period keeps the default, while the entrance and
     * exit countries are copied even when null.
     */
    private void initReservation(ReserveInfo originalData)
    {
        final Calendar calendar = Calendar.getInstance();
        // The default start is fourteen days from now at 00:00. For example, opened on the 1st, it
        // starts on the 15th at midnight.
        calendar.add(Calendar.DATE, 14);
        reserveDateTime = ReserveInfo.ReserveDateTime.fromCalendar(calendar);
        reserveDateTime.setTime(0, 0);
        countryRegion = null;
        planType = ReserveInfo.ValidityPeriod.Day_1;
        overrideCountryRegion = null;

        if (originalData != null) {
            if (originalData.getStartDate() != null) {
                reserveDateTime = new ReserveInfo.ReserveDateTime(originalData.getStartDate());
            }
            countryRegion = originalData.getEntranceCountry();
            if (originalData.getPeriod() != null) {
                planType = originalData.getPeriod();
            }
            overrideCountryRegion = originalData.getExitCountry();
        }
    }

    /**
     * Redraws the screen before returning on a missing country, so the warning section and the
     * warning button show at once.
     */
    private void submitReservation() {
        isCountryMissing = !hasCountryRegion();

        updateViews();

        if (isCountryMissing) return;

        // The ReserveInfo carries the entrance country and the effective exit country, which is
        // the entrance country again when no override was picked. The package code and price are
        // set on this object only after the query succeeds.
        final CountryRegionInformation effectiveCountryRegion = getEffectiveCountryRegion();
        // A new reservation sends a null subscription id.
        final String oldSubsId =
            (originalData != null) ?
            originalData.getSubscriptionId() : null;

        final ReserveInfo resvInfo =
            new ReserveInfo(
                    oldSubsId,
                    countryRegion,
                    reserveDateTime,
                    planType,
                    null,
                    null,
                    effectiveCountryRegion);

        final ReserveManager reserveManager =
            ReserveManager.getInstance(getContext().getApplicationContext());

        final AuidStore.ContractInfo currentContract = getCurrentContract();

        final ReservationQueryCallback callback =
            new ReservationQueryCallback(
                    this,
                    reserveManager,
                    resvInfo);

        // The progress dialog is shown only when the query actually started.
        // QueryResultRunnable.run dismisses it first, whatever the outcome.
        final boolean started = reserveManager.queryAvailablePlans(
                getContext(),
                currentContract,
                resvInfo,
                callback);

        if (!started) return;

        showProgressDialog();
    }

    /**
     * requestCode selects which field onActivityResult fills: 1 for the entrance country, 2 for
     * the exit country. messageId gives the title of the search screen.
     */
    private void openMenuSearch(int requestCode, int messageId) {
        final Context context = getContext();
        final String title = getString(messageId);

        final Intent intent =
                MenuSearchActivity.createIntent(
                        context,
                        MenuSearchActivity.SearchMode.Select,
                        title);

        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Recomputes every label from the fields, so it can be called after any single change. It
     * relies on onCreateView having bound all the views it touches.
     */
    private void updateViews() {
        if (countryRegion != null) {
            this.isCountryMissing = false;
        }

        warningSection.setVisibility(isCountryMissing ? View.VISIBLE : View.GONE);

        // With no entrance country the select button stays and takes the warning background only
        // after a failed submit. Once a country is chosen, its name replaces the button and
        // tapping the name reopens the search.
        if (countryRegion == null) {
            countryNameText.setVisibility(View.GONE);
            selectCountryButton.setText(R.string.reservation_select_country);
            final int backgroundResource = (isCountryMissing) ?
                    R.drawable.common_button_warning :
                    R.drawable.common_button_ordinary;
            selectCountryButton.setBackgroundResource(backgroundResource);
        } else {
            countryNameText.setVisibility(View.VISIBLE);
            final String selectedCountryName =
                    AuWorldServiceOuterDBManagerHelper.getCountryRegionNameForSearch(
                            countryRegion.getCountryRegionId());
            countryNameText.setText(selectedCountryName);
            selectCountryButton.setVisibility(View.GONE);
        }

        final String dateFormatString = getString(R.string.reservation_date_format);
        final String dateEndFormatString = getString(R.string.reservation_date_end_format);

        // The start time is shown in the selected country's time zone if there is one
        CountryRegionInformation countryRegionForTimeZone = countryRegion;
        if (countryRegionForTimeZone == null) {
            countryRegionForTimeZone = getEffectiveCountryRegion();
        }

        final TimeZone tz =
                (countryRegionForTimeZone != null) ?
                TimeZone.getTimeZone(
                        countryRegionForTimeZone.getTimeZone()) :
                TimeZone.getDefault();
        final Calendar cal =
                reserveDateTime.toCalendar(tz);
        final String startDateText =
                DateFormatUtil.format(
                        cal.getTime(),
                        dateFormatString,
                        cal.getTimeZone());
        // Shows the same instant as the start text, only in the end-date format.
        final String endDateText =
                DateFormatUtil.format(
                        cal.getTime(),
                        dateEndFormatString,
                        cal.getTimeZone());
        this.startDateText.setText(startDateText);
        this.endDateText.setText(endDateText);

        final String planTypeFormatString = getString(R.string.reservation_data_plan_format);
        final String planTypeText;
        if (planType != null) {
            planTypeText = planType.formatLabel(planTypeFormatString);
        } else {
            planTypeText = "";
        }
        this.planTypeText.setText(planTypeText);

        // End of the plan, shown in the time zone of the last country
        final CountryRegionInformation currentCountryRegion =
                getEffectiveCountryRegion();
        // With no country at all, the end falls back to the start zone tz, which is then the
        // device default.
        final TimeZone countryTimeZone =
                (currentCountryRegion != null) ?
                TimeZone.getTimeZone(
                        currentCountryRegion.getTimeZone()) :
                tz;
        // Cloned so the start calendar cal stays as it is. Hours are added as elapsed time, then
        // setTimeZone changes only how the same instant reads. For example, a start of 00:00 on
        // the 15th at UTC+9 with a 24-hour plan and an exit country at UTC+1 reads 16:00 on the
        // 15th. planType is never null here: initReservation sets it and onSelectionMade refuses null
        // values.
        final Calendar localTimeCal = (Calendar) cal.clone();
        localTimeCal.add(Calendar.HOUR_OF_DAY, planType.getHours());
        localTimeCal.setTimeZone(countryTimeZone);

        final String localTimeFormatString = getString(R.string.reservation_local_time_format);
        final String localTimeString =
            DateFormatUtil.format(
                        localTimeCal.getTime(),
                        localTimeFormatString,
                        localTimeCal.getTimeZone());
        localTimeText.setText(localTimeString);


        final String localDateFormatText = getString(R.string.reservation_local_date_format);
        final String localDateString;
        // With no country chosen, the local country label is hidden and the text of the local-date
        // format resource is shown as it stands.
        if (currentCountryRegion == null) {
            localCountryText.setVisibility(View.GONE);
            localDateString = localDateFormatText;
        } else {
            localCountryText.setVisibility(View.VISIBLE);
            final String localCountryString =
                    AuWorldServiceOuterDBManagerHelper.getCountryRegionNameForSearch(
                            currentCountryRegion.getCountryRegionId());
            localCountryText.setText(localCountryString);
            // The same end instant is read once more in ReserveManager.tokyoTimeZone, using the
            // local time format rather than the local date format.
            final Calendar localDateCal = (Calendar) localTimeCal.clone();
            localDateCal.setTimeZone(ReserveManager.tokyoTimeZone);
            localDateString = DateFormatUtil.format(
                    localDateCal.getTime(),
                    localTimeFormatString,
                    localDateCal.getTimeZone());
        }
        localDateText.setText(localDateString);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // country region selection requests
        case 1:
        case 2:
            // A cancelled search or a missing intent leaves both countries as they were. A result
            // without the id extra passes -1 to the lookup.
            if (resultCode == Activity.RESULT_OK &&
                data != null) {
                final long countryRegionId =
                        data.getLongExtra("key_extra_countryregion_id", -1);
                applyCountryRegionResult(requestCode, countryRegionId);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate always rebuilds the state from the arguments, so a recreated fragment starts
        // again from originalData or the create-mode defaults.
        final Bundle args = getArguments();
        if (args != null &&
            args.containsKey("key_original_data")) {
            originalData = (ReserveInfo)args.getSerializable("key_original_data");
        }

        initReservation(originalData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.reservation_edit_layout, container, false);

        headerText = view.findViewById(R.id.reservation_edit_header_text);
        // The header keeps its layout text in create mode and switches to the change wording only
        // when editing.
        if (headerText != null &&
                hasOriginalData()) {
            headerText.setText(R.string.reservation_reserve_change);
        }

        countryNameText = view.findViewById(R.id.selected_countyregion_name);
        if (countryNameText != null) {
            countryNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMenuSearch(
                            1,
                            R.string.reservation_select_area);
                }
            });
        }

        selectCountryButton = view.findViewById(R.id.select_country_button);
        if (selectCountryButton != null) {
            selectCountryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMenuSearch(
                            1,
                            R.string.reservation_select_area
                    );
                }
            });
        }

        // The start-date text opens a date picker. Its initial value is the start read in
        // ReserveManager.tokyoTimeZone, and its range runs from one day before now to one day past
        // the reservation limit that ReserveManager adds to now.
        startDateText = view.findViewById(R.id.reservation_start_date);
        if (startDateText != null) {
            startDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Calendar calMin = Calendar.getInstance(TimeZone.getDefault());
                    calMin.add(Calendar.DATE, -1);

                    final Calendar calMax = ReserveManager.getInstance(getContext()).addReserveLimit(Calendar.getInstance(TimeZone.getDefault()));
                    // For example, if addReserveLimit yields the 30th, the picker allows dates up
                    // to the 31st.
                    calMax.add(Calendar.DATE, +1);

                    Logger.info("minCalendar:" + calMin);
                    Logger.info("maxCalendar:" + calMax);

                    // request code 3: start date
                    final DatePickerFragment datePicker =
                            DatePickerFragment.newInstance(
                                    ReservationEditFragment.this,
                                    3,
                                    reserveDateTime.toCalendar(ReserveManager.tokyoTimeZone),
                                    calMin,
                                    calMax
                            );
                    final FragmentManager fm = getParentFragmentManager();
                    datePicker.show(fm, null);
                }
            });
        }


        // Despite the field name, tapping this text opens a time picker for the start time. Only
        // the hour and minute come back, through onTimeResult.
        endDateText = view.findViewById(R.id.reservation_end_date);
        if (endDateText != null) {
            endDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // request code 4: start time
                    final TimePickerFragment timePicker =
                        TimePickerFragment.newInstance(
                                ReservationEditFragment.this,
                                4,
                                reserveDateTime.toCalendar(ReserveManager.tokyoTimeZone));

                    final FragmentManager fm = getParentFragmentManager();
                    timePicker.show(fm, null);
                }
            });
        }

        warningSection = view.findViewById(R.id.section_alert_countryregion);

        helpLinkText = view.findViewById(R.id.reservation_help);
        if (helpLinkText != null) {
            AuUtils.underlineText(helpLinkText);
            helpLinkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl("https://shortlink.example/T9Q");
                }
            });
        }

        planTypeText = view.findViewById(R.id.reservation_plan_type);
        if (planTypeText != null) {
            planTypeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offers every ValidityPeriod value and preselects the current plan. Matching
                    // relies on enum identity, so a null planType leaves nothing preselected.
                    final ArrayList<NumberPickerDialogFragment.Selectable> items = new ArrayList<>();

                    NumberPickerDialogFragment.Selectable selected = null;

                    for (ReserveInfo.ValidityPeriod period : ReserveInfo.ValidityPeriod.values()) {
                        final ChargeOptionItem item = new ChargeOptionItem(period);
                        items.add(item);

                        if (planType == period) {
                            selected = item;
                        }
                    }

                    final Context context = getContext();
                    final NumberPickerDialogFragment planPicker = NumberPickerDialogFragment.newInstance(
                            context
                            , items
                            , selected
                            , AnalyticsScreen.SelectReservationCourse);

                    // The plan picker is shown on the child fragment manager, while the date and
                    // time pickers use the parent manager. The choice comes back through
                    // onSelectionMade.
                    final FragmentManager fragmentManager = getChildFragmentManager();
                    planPicker.show(fragmentManager, null);
                }
            });
        }

        delayedArrivalLinkText = view.findViewById(R.id.reservation_link);
        if (delayedArrivalLinkText != null) {
            AuUtils.underlineText(delayedArrivalLinkText);
            delayedArrivalLinkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent =
                            ReserveDelayedArrivalActivity.createIntent(getContext());

                    startActivity(intent);

                    getActivity().overridePendingTransition(
                            R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                }
            });
        }

        serviceChargeLinkText = view.findViewById(R.id.service_charge_link);
        if (serviceChargeLinkText != null) {
            AuUtils.underlineText(serviceChargeLinkText);
            serviceChargeLinkText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openUrl("https://shortlink.example/DDm");
                        }
                    });
        }

        localTimeText = view.findViewById(R.id.local_time_value);
        localCountryText = view.findViewById(R.id.countryname_local_value);

        otherRegionLinkText = view.findViewById(R.id.other_region_link);
        if (otherRegionLinkText != null) {
            // ORs the underline flag into the existing paint flags, so the other flags are kept.
            otherRegionLinkText.setPaintFlags(otherRegionLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            otherRegionLinkText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request code 2 makes the chosen country the exit override, not the
                            // entrance country.
                            openMenuSearch(
                                    2,
                                    R.string.reservation_select_exit_area);
                        }
                    });
        }

        localDateText = view.findViewById(R.id.last_country_out_date);

        chargeDetailButton = view.findViewById(R.id.reservation_charge_button);
        if (chargeDetailButton != null) {
            // Only an existing reservation has charge details. The button opens
            // ReserveCancelFragment with originalData.
            if (!hasOriginalData()) {
                chargeDetailButton.setVisibility(View.GONE);
            }
            chargeDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ReserveCancelFragment cancelFragment = ReserveCancelFragment.newInstance(originalData);
                    final FragmentManager fm = getParentFragmentManager();
                    replaceFragmentAndAddToBackStack(fm, R.id.fragment_place, cancelFragment, null, FragmentTransaction.TRANSIT_NONE);
                }

            });
        }

        submitButton = view.findViewById(R.id.reservation_submit_button);
        if (submitButton != null) {
            if (hasOriginalData()) {
                submitButton.setText(R.string.reservation_edit_submit_button);
            }
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirm event is logged only for a new reservation. Both modes then
                    // submit the same way.
                    if (!hasOriginalData()) {
                        logEvent(AnalyticsEvent.SettingReservation_ConfirmReservation);
                    }
                    submitReservation();
                }
            });
        }

        backButton = view.findViewById(R.id.reservation_back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }

        // Draws the initial state before the view is returned, and onResume redraws it again.
        updateViews();
        return view;
    }

    @Override
    public void onResume() {
        // Edit and create mode are logged as different screens, chosen by whether originalData
        // exists.
        final AnalyticsScreen screen =
                hasOriginalData() ? AnalyticsScreen.SettingReservationChange : AnalyticsScreen.SettingReservation;
        logEventSimple(screen);

        super.onResume();

        updateViews();
    }

    @Override
    public void onTimeResult(int requestCode,
                             boolean cancelled,
                             Calendar calendar) {
        switch (requestCode) {
        case 4:
            if (!cancelled &&
                calendar != null) {
                // Only the hour and minute are taken from the picker, so the chosen date stays. A
                // cancelled or null result leaves the start unchanged.
                final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                final int minute = calendar.get(Calendar.MINUTE);
                reserveDateTime.setTime(hourOfDay, minute);
                updateViews();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDateResult(int requestCode,
                             boolean cancelled,
                             Calendar calendar) {
        switch (requestCode) {
        case 3:
            if (!cancelled &&
                calendar != null) {
                final int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, so the value passed to setDate is 1-based. For
                // example, March gives 2 and is passed as 3.
                final int month = calendar.get(Calendar.MONTH) + 1;
                final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                reserveDateTime.setDate(year, month, dayOfMonth);
                updateViews();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onSelectionMade(String tag, boolean succeeded, NumberPickerDialogFragment.Selectable selected) {
        // Ignores a cancelled picker, items of any other type and an item without a plan, so
        // planType never becomes null here.
        if (!succeeded) return;
        if (!(selected instanceof ChargeOptionItem)) return;

        final ChargeOptionItem item = (ChargeOptionItem)selected;
        final ReserveInfo.ValidityPeriod value = item.getPlanType();
        if (value == null) return;

        this.planType = value;

        updateViews();
    }

    /**
     * A start beyond the reservable days is explained on its own screen once its error is
     * confirmed. Every other dialog just closes.
     */
    @Override
    public boolean isAllowed(String tag, int which) {
        if ("dialog_tag_error_over_days".equals(tag)) {
            startActivity(new Intent(getContext(), ReserveOverDaysActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
        return true;
    }

    @Override
    public void handleMessage(String tag) {
    }

    /**
     * Wraps one ValidityPeriod as a row in the plan picker. Its label uses the same format
     * resource that updateViews uses for the plan text.
     */
    static class ChargeOptionItem implements NumberPickerDialogFragment.Selectable {
        private ReserveInfo.ValidityPeriod planType;
        ChargeOptionItem(ReserveInfo.ValidityPeriod planType) {
            this.planType = planType;
        }
        public ReserveInfo.ValidityPeriod getPlanType() {
            return planType;
        }
        @Override
        public boolean equals(Object obj) {
            // Equality is identity of the wrapped plan, so a fresh item built for the same period
            // counts as the selected one. Null or any other type is not equal.
            if (!getClass().isInstance(obj)) return false;
            final ChargeOptionItem other = (ChargeOptionItem)obj;
            return other.getPlanType() == getPlanType();
        }
        @NonNull
        @Override
        public String getLabel(@NonNull Context context) {
            final ReserveInfo.ValidityPeriod value = this.planType;
            if (value != null) {
                final String format = context.getString(R.string.reservation_data_plan_format);
                return value.formatLabel(format);
            } else {
                return "";
            }
        }
    }

    /**
     * Carries the owner fragment, the manager and the submitted ReserveInfo, so the posted
     * runnable can finish the flow.
     */
    class ReservationQueryCallback implements
            ReserveManager.ReserveCallback {
        final ReservationEditFragment owner;
        final ReserveManager reserveManager;
        final ReserveInfo resvInfo;

        ReservationQueryCallback(
                ReservationEditFragment owner,
                ReserveManager reserveManager,
                ReserveInfo resvInfo) {
            this.owner = owner;
            this.reserveManager = reserveManager;
            this.resvInfo = resvInfo;
        }

        @Override
        public void onResult(
                final ReserveManager.ResultCode resultCode,
                final ReserveHttpData.ResponseBase responseBase,
                final Object value) {
            // Unchecked casts: any other response or value type throws ClassCastException here.
            handleQueryResult(
                    resultCode,
                    (ReserveHttpData.ResponseBodyQueryAvailableDataPlans)responseBase,
                    (List<ReserveInfo.PlanInfo>)value);
        }

        public void handleQueryResult(final ReserveManager.ResultCode resultCode,
                                      final ReserveHttpData.ResponseBodyQueryAvailableDataPlans response,
                                      final List<ReserveInfo.PlanInfo> plans) {
            // Does no UI work itself; it wraps the result and hands it to the owner's
            // postToHandler.
            owner.postToHandler(
                    new QueryResultRunnable(
                            this,
                            resultCode,
                            response,
                            plans));
        }

        class QueryResultRunnable implements Runnable {
            final ReservationQueryCallback callback;
            final ReserveManager.ResultCode resultCode;
            final ReserveHttpData.ResponseBodyQueryAvailableDataPlans response;
            final List<ReserveInfo.PlanInfo> planList;
            QueryResultRunnable(
                    ReservationQueryCallback callback,
                    final ReserveManager.ResultCode resultCode,
                    final ReserveHttpData.ResponseBodyQueryAvailableDataPlans response,
                    final List<ReserveInfo.PlanInfo> planList) {
                this.callback = callback;
                this.resultCode = resultCode;
                this.response = response;
                this.planList = planList;
            }
            @Override
            public void run() {
                callback.owner.dismissProgressDialog();

                // Checks run in this order: query failure or missing server time first, then no
                // matching plan, then a date that cannot be reserved. Each failure shows its own
                // error dialog and stops.
                if (ReserveManager.ResultCode.Success != resultCode ||
                    response == null || response.getServerTimeStampDate() == null) {
                    callback.owner.showErrorDialog(
                            R.string.reservation_error_internet,
                            null,
                            AnalyticsScreen.ErrorReservation);
                    return;
                }

                final Date serverTimeStampDate =
                        (response != null) ?
                        response.getServerTimeStampDate() : null;

                String price = null;
                String code = null;
                // Uses the owner's planType as it is when the runnable executes. When several
                // plans share that period, the last one wins.
                for (ReserveInfo.PlanInfo p : planList) {
                    if (p.getPeriod() == callback.owner.planType) {
                        code = p.getPackageCode();
                        price = p.getPackagePrice();
                    }
                }

                if (price == null) {
                    callback.owner.showErrorDialog(
                            R.string.reservation_error_no_charge,
                            null,
                            AnalyticsScreen.ErrorReservationNoCharge);
                    return;
                }

                // Checks against the server's timestamp, not the device clock. The error dialog's
                // tag makes isAllowed open ReserveOverDaysActivity when the user confirms it.
                if (!callback.reserveManager.isReservable(
                        callback.resvInfo,
                        serverTimeStampDate)) {
                    callback.owner.showErrorDialog(
                            R.string.reservation_error_date_past,
                            "dialog_tag_error_over_days",
                            AnalyticsScreen.ErrorReservationDate);
                    return;
                }

                // Only a fully checked query fills in the package code and price before
                // ReserveInfo moves on to ReserveEditFragment, together with the edit-mode flag.
                callback.resvInfo.setPackageCode(code);
                callback.resvInfo.setPackagePrice(price);

                final ReservationEditFragment owner = callback.owner;
                final ReserveEditFragment editFragment =
                        ReserveEditFragment.newInstance(
                                callback.resvInfo,
                                owner.hasOriginalData());
                final FragmentManager fragmentManager = owner.getParentFragmentManager();
                owner.replaceFragmentAndAddToBackStack(
                        fragmentManager,
                        R.id.fragment_place,
                        editFragment,
                        null,
                        FragmentTransaction.TRANSIT_NONE);
            }
        }
    }
}
