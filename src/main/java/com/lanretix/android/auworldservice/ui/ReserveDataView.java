/*
 * Shows one reservation's details in text views bound from inflated children: the entry and exit
 * country names, looked up through the outer database helper, and the start and end times, each
 * formatted twice, once in the calendar's own time zone and once converted to
 * ReserveManager.tokyoTimeZone. It also shows the usage period and the package price.
 * setReserveData and setMessageVisibility may only be called after onFinishInflate has bound the
 * views. A field whose source value is null is left untouched rather than cleared, so text from an
 * earlier reservation can remain.
 */
package com.lanretix.android.auworldservice.ui;

import app.logging.DateFormatUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.db.outer.table.CountryRegionTableInfo;
import com.lanretix.android.auworldservice.reserve.ReserveManager;

import java.util.Calendar;

public class ReserveDataView extends LinearLayout {
    /**
     * Holds the last reservation passed to setReserveData, including null.
     */
    private ReserveManager.ReserveInfo reserveData;
    private TextView  countryView;
    private TextView  startTimeView;
    private TextView  startTimeUtcView;
    private TextView  messageView;
    private TextView  periodView;
    private TextView  priceView;
    private TextView  endTimeView;
    private TextView  endTimeUtcView;
    private TextView  destinationView;

    public ReserveDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        countryView        = (TextView)findViewById(R.id.entranceCountry);
        startTimeView      = (TextView)findViewById(R.id.startTime);
        startTimeUtcView   = (TextView)findViewById(R.id.startTimeUtc);
        messageView        = (TextView)findViewById(R.id.msg);
        periodView         = (TextView)findViewById(R.id.period);
        priceView          = (TextView)findViewById(R.id.price);
        destinationView    = (TextView)findViewById(R.id.exitCountry);
        endTimeView        = (TextView)findViewById(R.id.endTime);
        endTimeUtcView     = (TextView)findViewById(R.id.endTimeUtc);
    }

    /**
     * The message view is only shown or hidden here; setReserveData never fills it.
     */
    public void setMessageVisibility(int visibility) {
        messageView.setVisibility(visibility);
    }

    public void setReserveData(ReserveManager.ReserveInfo reserveInfo) {
        reserveData = reserveInfo;
        // A null reservation returns without clearing any view.
        if (reserveData == null) return;

        CountryRegionTableInfo.RawData country = reserveData.getEntranceCountry();
        if (country != null) {
            String countryName = AuWorldServiceOuterDBManagerHelper.getCountryRegionNameForSearch(country.getCountryRegionId());
            countryView.setText(countryName);
        }

        // One resource pattern formats all four date-time views.
        String dateTimePattern = getContext().getString(R.string.reserve_date_time_pattern);

        // 開始日時
        Calendar startCalendar = reserveData.getStartCalendar(getContext());
        if (startCalendar != null) {
            // The formatter is given the calendar's own zone, so the time appears as wall-clock
            // time in that zone.
            String startTime = DateFormatUtil.format(startCalendar.getTime(), dateTimePattern, startCalendar.getTimeZone());
            startTimeView.setText(startTime);

            // Cloning leaves the original calendar's zone unchanged, and the clone keeps the same
            // instant, so only the displayed wall-clock time differs. For example, if the Tokyo
            // zone is eight hours ahead of the calendar's zone, 09:00 prints as 17:00.
            Calendar cloneCalendar = (Calendar)startCalendar.clone();
            cloneCalendar.setTimeZone(ReserveManager.tokyoTimeZone);
            startTimeUtcView.setText(DateFormatUtil.format(cloneCalendar.getTime(), dateTimePattern, cloneCalendar.getTimeZone()));
        }

        ReserveManager.ReserveInfo.ValidityPeriod validityPeriod = reserveData.getPeriod();
        // The period, price, end times and exit country are all inside this block, so none of them
        // is shown when there is no validity period.
        if (validityPeriod != null) {
            validityPeriod.getHours();

            // ご利用期限
            String periodPattern = getContext().getString(R.string.reserve_period);
            periodView.setText(validityPeriod.formatLabel(periodPattern));

            // ご利用料金
            String pricePattern = getContext().getString(R.string.reserve_package_price);
            // The price goes through String.format with the resource pattern, so the pattern's
            // format specifier has to suit the type that getPackagePrice returns.
            String price = String.format(pricePattern, reserveData.getPackagePrice());
            priceView.setText(price);

            // 終了日時
            Calendar endCalendar = reserveInfo.getEndCalendar(getContext());
            if (endCalendar != null) {
                String endTime = DateFormatUtil.format(endCalendar.getTime(), dateTimePattern, endCalendar.getTimeZone());
                endTimeView.setText(endTime);

                Calendar cloneCalendar = (Calendar)endCalendar.clone();
                cloneCalendar.setTimeZone(ReserveManager.tokyoTimeZone);
                String endTimeUtc = DateFormatUtil.format(cloneCalendar.getTime(), dateTimePattern, cloneCalendar.getTimeZone());
                endTimeUtcView.setText(endTimeUtc);
            }

            country = reserveData.getExitCountry();
            if (country != null) {
                String countryName = AuWorldServiceOuterDBManagerHelper.getCountryRegionNameForSearch(country.getCountryRegionId());
                destinationView.setText(countryName);
            }
        }
    }

}
