/*
 * Talks to a reservation REST service and models the reservations it returns. Each public request
 * method checks its inputs, fills a ReserveHttpData request body with the service id, normalized
 * msisdn, current time and a fresh transaction id, and hands it to sendRequest. sendRequest posts
 * the JSON on the AsyncTask thread pool through PostTask. When the post finishes, it maps the
 * transport status to a ResultCode, and the request method parses the body into a typed response.
 * On success the ReserveCallback gets a value such as a subscription id, a PlanInfo list or a
 * ReserveInfo list. ReserveInfo keeps a start as wall-clock fields in the entrance country's zone
 * and converts it to and from the Tokyo time used in the requests, and one shared manager is
 * obtained through getInstance.
 */
package com.lanretix.android.auworldservice.reserve;

import app.auid.AuidStore;
import response.PortalResult;
import http.HttpConnector;
import app.logging.DateFormatUtil;
import app.logging.JsonModel;
import app.logging.Logger;
import app.logging.PathUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.model.CountryRegionInformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class ReserveManager
{
    /**
     * Zone in which server start times are parsed, request times are formatted and the reservation
     * window of isReservable is measured.
     */
    public static TimeZone tokyoTimeZone = TimeZone.getTimeZone("Asia/Tokyo");
    public static TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

    /**
     * Width of the reservation window in calendar days, added to a base date by both isReservable
     * and addReserveLimit; being public and non-final, a change here moves both.
     */
    public static int reserveLimitDays = 155;

    /**
     * Shared instance, created lazily by getInstance and kept from then on.
     */
    private static ReserveManager instance = null;
    private Context appContext;

    /**
     * Returned by getServiceId and written into every request body through setMainParams.
     */
    private static int serviceId = 701;
    /**
     * テストモード
     */
    private static boolean useTestManager = false;

    /**
     * Posts one JSON body to one URL off the main thread and hands the PortalResult back through
     * PostCallback. Set the body and the callback before executing, since doInBackground and
     * onPostExecute read them; an AsyncTask can be executed only once, so sendRequest builds a new
     * one per request.
     */
    private static class PostTask extends AsyncTask<Void, Void, PortalResult>
    {
        /**
         * Called from onPostExecute, which AsyncTask runs on the main thread.
         */
        interface PostCallback
        {
            void onResponse(PortalResult result);
        }

        private String url;
        private HttpConnector httpClient;
        private String requestBody = null;
        private PostCallback callback;

        PostTask(String url)
        {
            this.url = url;
        }

        /**
         * Runs inside doInBackground, so the blocking post happens on a worker thread. Both the
         * content type and accept headers ask for JSON, and the body is passed on as set, null if
         * setRequestBody was never called.
         */
        protected PortalResult executeRequest(Void... voids)
        {
            httpClient = new HttpConnector();
            Logger.info("postUrl = " + url);

            httpClient.setContentType("application/json; charset=utf-8");
            httpClient.setAccept("application/json");

            httpClient.setBody(requestBody);

            PortalResult result = httpClient.post(url);

            Logger.info("" + result);

            return result;
        }

        /**
         * Receives whatever executeRequest returned, which may be null; without a callback the
         * result is dropped.
         */
        protected void deliverResult(PortalResult result)
        {
            super.onPostExecute(result);

            if (callback != null)
            {
                callback.onResponse(result);
            }
        }

        public void setRequestBody(String requestBody)
        {
            this.requestBody = requestBody;
        }

        public void setCallback(PostCallback callback)
        {
            this.callback = callback;
        }

        @Override
        protected PortalResult doInBackground(Void... voids)
        {
            return executeRequest(voids);
        }

        @Override
        protected void onPostExecute(PortalResult result)
        {
            deliverResult(result);
        }

    }

    /**
     * Outcome given to callers: Success and Canceled follow the matching transport status, and
     * Failed covers everything else, including a body that is missing, does not parse or reports a
     * non-success result.
     */
    public enum ResultCode
    {
        Success,
        Failed,
        Canceled,
    }

    /**
     * Link between sendRequest and each request method: the mapped ResultCode, the raw
     * PortalResult and the decoded body, which is non-null only when the transport succeeded.
     */
    private interface InternalCallback
    {
        void onResult(ResultCode result, PortalResult connectionResult, String responseBody);
    }

    /**
     * Public result hook. The value is a subscription id String for activation, null for
     * deactivation, a List of PlanInfo for plan queries and a List of ReserveInfo for active
     * subscriptions.
     */
    public interface ReserveCallback
    {
        void onResult(ResultCode result, ReserveHttpData.ResponseBase responseBase, Object value);
    }

    /**
     * Most recent task started by sendRequest; each request replaces it, so earlier tasks are no
     * longer referenced here even while they still run.
     */
    private PostTask currentTask = null;


    /**
     * One reservation: entrance and exit countries, start wall-clock time, chosen plan and, when
     * built from a server reply, that reply. Implements Serializable, as do its nested PlanInfo
     * and ReserveDateTime.
     */
    public static class ReserveInfo
        implements Serializable
    {

        /**
         * Tried by fromPackageCode only when no listed prefix matches; each is joined with a
         * period's two-digit code, so Day_3 yields "2103" and "2203".
         */
        public static final String[] legacyPackagePrefixes = { "21", "22" };

        /**
         * Plan lengths from one to thirty days, each with its length in hours, a two-digit code
         * and the package code prefixes that select it.
         */
        public static enum ValidityPeriod
        {
            /**
             * Arguments are day count, hours, two-digit code and package code prefixes; in every
             * constant hours is 24 times the day count, which getDays relies on.
             */
            Day_1(1, 24, "01", Arrays.asList(new String[] { "0009", "0017", "1009", "1017" })),
            Day_2(2, 48, "02", Arrays.asList(new String[] { "0010", "0018", "1010", "1018" })),
            Day_3(3, 72, "03", Arrays.asList(new String[] { "0011", "0019", "1011", "1019" })),
            Day_4(4, 96, "04", Arrays.asList(new String[] { "0012", "0020", "1012", "1020" })),
            Day_5(5, 120, "05", Arrays.asList(new String[] { "0013", "0021", "1013", "1021" })),
            Day_6(6, 144, "06", Arrays.asList(new String[] { "0014", "0022", "1014", "1022" })),
            Day_7(7, 168, "07", Arrays.asList(new String[] { "0015", "0023", "1015", "1023" })),
            Day_8(8, 192, "08", Arrays.asList(new String[] { "0016", "0024", "1016", "1024" })),
            Day_9(9, 216, "09", Arrays.asList(new String[] { "0025", "0047" })),
            Day_10(10, 240, "10", Arrays.asList(new String[] { "0026", "0048" })),
            Day_11(11, 264, "11", Arrays.asList(new String[] { "0027", "0049", "1049" })),
            Day_12(12, 288, "12", Arrays.asList(new String[] { "0028", "0050" })),
            Day_13(13, 312, "13", Arrays.asList(new String[] { "0029", "0051" })),
            Day_14(14, 336, "14", Arrays.asList(new String[] { "0030", "0052" })),
            Day_15(15, 360, "15", Arrays.asList(new String[] { "0031", "0053" })),
            Day_16(16, 384, "16", Arrays.asList(new String[] { "0032", "0054" })),
            Day_17(17, 408, "17", Arrays.asList(new String[] { "0033", "0055" })),
            Day_18(18, 432, "18", Arrays.asList(new String[] { "0034", "0056" })),
            Day_19(19, 456, "19", Arrays.asList(new String[] { "0035", "0057" })),
            Day_20(20, 480, "20", Arrays.asList(new String[] { "0036", "0058" })),
            Day_21(21, 504, "21", Arrays.asList(new String[] { "0037", "0059" })),
            Day_22(22, 528, "22", Arrays.asList(new String[] { "0038", "0060" })),
            Day_23(23, 552, "23", Arrays.asList(new String[] { "0039", "0061" })),
            Day_24(24, 576, "24", Arrays.asList(new String[] { "0040", "0062" })),
            Day_25(25, 600, "25", Arrays.asList(new String[] { "0041", "0063" })),
            Day_26(26, 624, "26", Arrays.asList(new String[] { "0042", "0064" })),
            Day_27(27, 648, "27", Arrays.asList(new String[] { "0043", "0065" })),
            Day_28(28, 672, "28", Arrays.asList(new String[] { "0044", "0066" })),
            Day_29(29, 696, "29", Arrays.asList(new String[] { "0045", "0067" })),
            Day_30(30, 720, "30", Arrays.asList(new String[] { "0046", "0068" }));

            private int dayCount;
            private int hours;
            private String code;
            private List codes;


            private ValidityPeriod(int dayCount, int hours, String code, List codes)
            {
                this.dayCount = dayCount;
                this.hours = hours;
                this.code = code;
                this.codes = codes;
            }

            /**
             * First every listed prefix of every period is tested with startsWith and there is no
             * early exit, so if prefixes of several periods match, the one declared last wins. For
             * example "0011ABC" starts with "0011" and gives Day_3. Only when nothing matches are
             * the legacy codes compared with the whole code, stopping at the first hit; if that
             * also fails the result is null.
             */
            public static ValidityPeriod fromPackageCode(String packageCode)
            {
                ValidityPeriod returnValue = null;

                for (ValidityPeriod v : values())
                {
                    if (v.codes != null)
                    {
                        for (Object o : v.codes)
                        {
                            String item = (String) o;
                            if ((item != null) && (packageCode != null))
                            {
                                if (packageCode.startsWith(item))
                                {
                                    returnValue = v;
                                }
                            }
                        }
                    }
                }

                if (returnValue == null)
                {
                    for (String prefix : legacyPackagePrefixes)
                    {
                        for (ValidityPeriod v : values())
                        {
                            if (v.code != null)
                            {
                                // For example "21" joined with "07" gives "2107", which must equal
                                // the whole package code rather than its start.
                                if (DateFormatUtil.isEqual(prefix + v.code, packageCode, false))
                                {
                                    returnValue = v;
                                    break;
                                }
                            }
                        }
                        if (returnValue != null)
                        {
                            break;
                        }
                    }
                }

                return returnValue;
            }

            /**
             * The format receives the day count first and the hours second, so "%d days (%d h)" on
             * Day_3 gives "3 days (72 h)".
             */
            public String formatLabel(String format)
            {
                return String.format(format, getDays(), hours);
            }


            /**
             * Derived from hours rather than the stored day count: 72 / 24 gives 3, and zero hours
             * gives zero.
             */
            public int getDays()
            {
                return hours != 0 ? hours / 24 : 0;
            }

            public int getHours()
            {
                return hours;
            }
        }


        /**
         * A plan offered or chosen: its validity period, the package code sent to the server and
         * the price string as the server returned it. The no-argument constructor leaves all three
         * null.
         */
        public static class PlanInfo
            implements Serializable
        {
            private ValidityPeriod period;
            private String packageCode;
            private String packagePrice;


            public PlanInfo()
            {

            }

            public PlanInfo(ValidityPeriod period, String packageCode, String packagePrice)
            {
                this.period = period;
                this.packageCode = packageCode;
                this.packagePrice = packagePrice;
            }

            public String getPackageCode()
            {
                return packageCode;
            }

            public ValidityPeriod getPeriod()
            {
                return period;
            }

            public String getPackagePrice()
            {
                return packagePrice;
            }


            public void setPackageCode(String packageCode)
            {
                this.packageCode = packageCode;
            }

            public void setPeriod(ValidityPeriod period)
            {
                this.period = period;
            }

            public void setPackagePrice(String packagePrice)
            {
                this.packagePrice = packagePrice;
            }

        }

        /**
         * Date and time to the minute with no zone of its own; the zone is supplied to toCalendar,
         * so the same fields mean different instants in different zones.
         */
        public static class ReserveDateTime
            implements Serializable
        {
            private int year;
            private int month;
            private int day;
            private int hour;
            private int minute;

            /**
             * Stores the fields as given, with no range check.
             */
            public ReserveDateTime(int year, int month, int day, int hour, int minute)
            {
                this.year = year;
                this.month = month;
                this.day = day;
                this.hour = hour;
                this.minute = minute;
            }

            /**
             * The month of the result is 1-12.
             */
            public static ReserveDateTime fromCalendar(Calendar calendar)
            {
                ReserveDateTime returnValue = null;
                if (calendar != null)
                {
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH counts from zero, so adding one gives 1 for January and 12
                    // for December.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);

                    returnValue = new ReserveDateTime(year, month, day, hour, minute);
                }

                return returnValue;
            }

            /**
             * The stored month is 1-12.
             */
            public Calendar toCalendar(TimeZone tz)
            {
                Calendar calendar = Calendar.getInstance(tz);
                // The stored month is turned back into the zero-based Calendar month, and seconds
                // are set to zero.
                calendar.set(year, month - 1, day, hour, minute, 0);
                // Calendar.getInstance starts from the current time, so without this the
                // milliseconds of the moment of the call would remain and two conversions of the
                // same fields would differ.
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar;
            }

            public int getDay()
            {
                return day;
            }

            public int getHour()
            {
                return hour;
            }

            public int getMinute()
            {
                return minute;
            }

            public int getMonth()
            {
                return month;
            }

            public int getYear()
            {
                return year;
            }

            public void setDate(int year, int month, int day)
            {
                this.year = year;
                this.month = month;
                this.day = day;
            }

            public void setTime(int hour, int minute)
            {
                this.hour = hour;
                this.minute = minute;
            }

            /**
             * Copies all five fields; with a null source every field stays zero.
             */
            public ReserveDateTime(ReserveDateTime source)
            {
                if (source != null)
                {
                    this.year = source.getYear();
                    this.month = source.getMonth();
                    this.day = source.getDay();
                    this.hour = source.getHour();
                    this.minute = source.getMinute();
                }
            }
        }

        // 旅工程開始日時 / packageCode / 旅行代金
        private String subscriptionId = null;

        /**
         * Its zone interprets startDate, and its destination code is sent as the entrance country.
         */
        private CountryRegionInformation entranceCountry = null;
        private ReserveDateTime startDate = null;
        private PlanInfo planInfo = new PlanInfo();

        /**
         * Its zone is used to read the end calendar, and its destination code is sent as the exit
         * country.
         */
        private CountryRegionInformation exitCountry = null;

        /**
         * Set only by fromResponse; getSubscriptionStatus reads it and returns null for objects
         * made by the constructor.
         */
        private ReserveHttpData.ResponseSubscription responseSource;

        /**
         * Copies period, code and price into the PlanInfo created with the field; no argument is
         * checked here.
         */
        public ReserveInfo(String subscriptionId,
            CountryRegionInformation entranceCountry,
            ReserveDateTime startDate,
            ValidityPeriod period, String packageCode, String packagePrice,
            CountryRegionInformation exitCountry)
        {
            super();
            this.subscriptionId = subscriptionId;

            this.entranceCountry = entranceCountry;

            this.startDate = startDate;

            this.planInfo.setPeriod(period);
            this.planInfo.setPackageCode(packageCode);
            this.planInfo.setPackagePrice(packagePrice);

            this.exitCountry = exitCountry;
        }

        /**
         * Converts one server subscription into a ReserveInfo, or returns null. Both country codes
         * are looked up through the outer database helper, the start is parsed in Tokyo time and
         * re-read in the entrance country's zone, and the package code is matched to a
         * ValidityPeriod. Each missing piece is logged, and a missing country, start, period or
         * price makes the result null, so callers drop that entry.
         */
        public static ReserveInfo fromResponse(Context context, ReserveHttpData.ResponseSubscription response)
        {
            String subscriptionId = response.mSubscriptionId;
            CountryRegionInformation startPoint = AuWorldServiceOuterDBManagerHelper.getCountryRegionInfoFromDestinationCode(context, response.mEntranceCountry);
            CountryRegionInformation endPoint = AuWorldServiceOuterDBManagerHelper.getCountryRegionInfoFromDestinationCode(context, response.mExitCountry);
            if (startPoint == null)
            {
                Logger.verbose("startPoint is not exist in app:" + response.mEntranceCountry);
            }

            if (endPoint == null)
            {
                Logger.verbose("endPoint is not exist in app:" + response.mExitCountry);
            }


            String startTimeString = response.mEffectiveStartTimeString;
            // The server sends the start in Tokyo time. If parsing fails, the calendar is null and
            // no startDate is built.
            Calendar calendar = DateFormatUtil.parse(startTimeString, ReserveHttpData.ResponseSubscription.DATE_FORMAT, tokyoTimeZone);

            ReserveDateTime startDate = null;
            // The entrance country is needed as well as a parsed time, since it supplies the zone
            // in which the stored fields are read.
            if (startPoint != null && calendar != null)
            {
                // setTimeZone keeps the instant and only changes how fields are read, so a Tokyo
                // start of 09:00 read in a UTC entrance zone is stored as 00:00.
                calendar.setTimeZone(TimeZone.getTimeZone(startPoint.getTimeZone()));
                startDate = ReserveDateTime.fromCalendar(calendar);
            }


            if (startDate == null)
            {
                Logger.verbose("StartTimeString is failed:" + startTimeString + ", or startPoint is not valid");
            }


            String packageCode = response.mPackageCode;
            // A code that matches no period gives null here, and the subscription is then rejected
            // below.
            ValidityPeriod period = ValidityPeriod.fromPackageCode(packageCode);
            if (packageCode == null)
            {
                Logger.verbose("PackageCode is not exist in app:" + response.mPackageCode);
            }

            String packagePrice = response.mPackagePriceString;
            if (packagePrice == null)
            {
                Logger.verbose("PackagePrice is failed:" + packagePrice);
            }

            ReserveInfo info = null;
            if (
                startPoint != null && endPoint != null
                    && calendar != null
                    && period != null
                    && packagePrice != null
                )
            {
                info = new ReserveInfo(subscriptionId, startPoint, startDate, period, packageCode, packagePrice, endPoint);
                // Kept so getSubscriptionStatus can report the status the server sent.
                info.responseSource = response;
            }

            return info;
        }

        /**
         * The end is the start plus the period's hours as elapsed time. For example, Day_3 adds 72
         * hours. The result is shown in the exit country's zone. Returns null when the entrance
         * country, exit country or period is missing.
         */
        public Calendar getEndCalendar(Context context)
        {
            Calendar itemCalendar = null;
            ValidityPeriod period = getPeriod();

            if (exitCountry != null && period != null && entranceCountry != null)
            {
                itemCalendar = getStartCalendar(context);
                itemCalendar.add(Calendar.HOUR_OF_DAY, period.getHours());

                TimeZone endPointTz = TimeZone.getTimeZone(exitCountry.getTimeZone());
                // The instant stays the same; only field reads such as hour and day follow the
                // exit country's clock.
                itemCalendar.setTimeZone(endPointTz);
            }

            return itemCalendar;
        }

        public CountryRegionInformation getExitCountry()
        {
            return this.exitCountry;
        }

        public String getPackageCode()
        {
            return planInfo.getPackageCode();
        }

        public ValidityPeriod getPeriod()
        {
            return planInfo.getPeriod();
        }

        public String getPackagePrice()
        {
            return planInfo.getPackagePrice();
        }


        public String getSubscriptionId()
        {
            return subscriptionId;
        }

        /**
         * Rebuilds the start instant by reading the stored wall-clock fields in the entrance
         * country's zone, and returns null without an entrance country. toCalendar makes a new
         * Calendar on each call, so callers may change the result freely.
         */
        public Calendar getStartCalendar(Context context)
        {
            Calendar itemCalendar = null;
            CountryRegionInformation countryRegionInfo = this.entranceCountry;
            if (countryRegionInfo != null)
            {
                TimeZone tz = TimeZone.getTimeZone(countryRegionInfo.getTimeZone());
                itemCalendar = startDate.toCalendar(tz);
            }

            return itemCalendar;
        }

        public ReserveDateTime getStartDate()
        {
            return startDate;
        }

        public CountryRegionInformation getEntranceCountry()
        {
            return this.entranceCountry;
        }

        public ReserveHttpData.ResponseSubscription.SubscriptionStatus getSubscriptionStatus()
        {
            return this.responseSource != null ? this.responseSource.getSubscriptionStatus() : null;
        }


        public void setPackageCode(String packageCode)
        {
            this.planInfo.setPackageCode(packageCode);
        }

        public void setPackagePrice(String packagePrice)
        {
            this.planInfo.setPackagePrice(packagePrice);
        }


    }


    /**
     * Keeps the application context rather than the given one, so the shared instance does not
     * hold on to a short-lived context.
     */
    protected ReserveManager(Context context)
    {
        super();

        this.appContext = context.getApplicationContext();

    }

    /**
     * @param date date
     * @return 旅行予約が可能な期間内ならtrue
     */
    public boolean isReservable(ReserveManager.ReserveInfo reserveInfo, Date date)
    {
        // スペックを満たすかどうかチェック

        boolean isReservable = false;

        // Either argument null gives false with no check.
        if ((reserveInfo != null) && (date != null))
        {
            // The window ends reserveLimitDays calendar days after the given date, counted in
            // Tokyo time.
            Calendar reserveLimitCalendar = Calendar.getInstance(ReserveManager.tokyoTimeZone);
            reserveLimitCalendar.setTime(date);
            reserveLimitCalendar.add(Calendar.DATE, reserveLimitDays);

            Logger.info("currentDate:" + date);
            Logger.info("reserveLimit:" + reserveLimitCalendar.getTime());

            // The start is rebuilt from its stored fields in the entrance country's zone.
            Calendar startPointCalendar = reserveInfo.getStartCalendar(appContext);

            Logger.info("startPointCalendar:" + startPointCalendar.getTime());

            // Re-reads the same instant in Tokyo time so both sides are compared on the Tokyo
            // calendar.
            startPointCalendar.setTimeZone(ReserveManager.tokyoTimeZone);

            Logger.info("startPointCalendar:" + startPointCalendar.getTime());

            int limitYear = reserveLimitCalendar.get(Calendar.YEAR);
            int limitDay = reserveLimitCalendar.get(Calendar.DAY_OF_YEAR);
            int startYear = startPointCalendar.get(Calendar.YEAR);
            int startDay = startPointCalendar.get(Calendar.DAY_OF_YEAR);

            Logger.info("limitYear:" + limitYear + ", limitDayOfYear:" + limitDay);
            Logger.info("startYear:" + startYear + ", startDayOfYear:" + startDay);


            // Compares calendar days, not instants: a different year decides at once, and only
            // within one year are days of the year subtracted. With the limit on day 215 and the
            // start on day 216 of the same year the difference is -1, so false; a start on day 215
            // at any hour gives true. Only the upper end is tested, so an earlier start also gives
            // true.
            int diffResult = limitYear - startYear;

            if (diffResult == 0)
            {
                diffResult = limitDay - startDay;
            }


            if (diffResult >= 0)
            {
                // 予約可能な期間

                isReservable = true;
            }
        }

        return isReservable;
    }

    /**
     * Joins a local-time timestamp with a random UUID. Without dashes the UUID has 32 characters,
     * so with a 14-character timestamp the joined string has 46, over 32, and is cut to its first
     * 31, keeping 17 UUID characters.
     */
    private String createTransactionId()
    {
        Date date = new Date();
        String uuid = UUID.randomUUID().toString().replace("-", "");
        String formattedTime = DateFormatUtil.format(date, "yyyyMMddHHmmss", TimeZone.getDefault());
        String result = formattedTime + uuid;
        if (result.length() > 32)
        {
            result = result.substring(0, 31);
        }

        return result;
    }

    /**
     * Serializes the body, starts a new PostTask on the thread pool and returns true at once; the
     * outcome arrives later through callback. CANCELLED maps to Canceled, SUCCESS to Success with
     * a decoded body, and a null result or any other status to Failed with a null body. With the
     * thread pool executor, requests started close together may run at the same time and finish in
     * any order.
     */
    private boolean sendRequest(String url, final ReserveHttpData.RequestBodyBase requestBody, final InternalCallback callback)
    {
        String body = requestBody.createJsonString(false);
        currentTask = new PostTask(url);
        currentTask.setRequestBody(body);

        currentTask.setCallback(new PostTask.PostCallback()
        {
            @Override
            public void onResponse(PortalResult result)
            {
                ResultCode resultCode = ResultCode.Failed;

                String responseBody = null;

                if (result != null)
                {
                    PortalResult.ResponseStatus status = result.getStatus();

                    switch (status)
                    {
                        case CANCELLED:
                            resultCode = ResultCode.Canceled;
                            break;
                        case SUCCESS:
                            resultCode = ResultCode.Success;
                            // The body is decoded with the charset of the response; this text is
                            // what each request method parses as JSON.
                            responseBody = DateFormatUtil.decode(result.getBody(), result.getCharset());
                            break;
                        default:
                            break;
                    }
                }

                if (callback != null)
                {
                    callback.onResult(resultCode, result, responseBody);
                }
            }
        });

        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * Joins the base URL from getBaseUrl with a command such as "plans" or
     * "subscriptions/activate".
     */
    private static String buildUrl(Context context, String command)
    {
        return PathUtils.join(getBaseUrl(context), command);
    }

    /**
     * The context is not used; every request gets the same fixed id.
     */
    private int getServiceId(Context context)
    {
        return serviceId;
    }

    /**
     * Synchronized so concurrent first calls still create one instance. Only the first call's
     * context is used, and later contexts are ignored. With useTestManager set, a ReserveBase
     * replaces the ReserveManager built just before it.
     */
    public static synchronized ReserveManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ReserveManager(context);
            if (useTestManager)
            {
                instance = new ReserveBase(context);
            }
        }

        return instance;
    }

    /**
     * Returns a new Calendar in the input's zone, reserveLimitDays calendar days later, leaving
     * the input unchanged; a date on day 60 of a non-leap year yields day 215.
     */
    public Calendar addReserveLimit(Calendar current)
    {
        Calendar returnValue = Calendar.getInstance(current.getTimeZone());
        returnValue.setTime(current.getTime());

        returnValue.add(Calendar.DATE, ReserveManager.reserveLimitDays);

        return returnValue;
    }

    private static String getBaseUrl(Context context)
    {
        String url = System.getProperty("auworldservice.reserve.url");

        // The host comes from the system property; when it is unset or empty the fixed host is
        // used. The API path is then appended.
        if (TextUtils.isEmpty(url))
        {
            url = "https://www.travel-service.example/mobile-app/";
        }

        url = PathUtils.join(url, "api/rest/v3.2");

        return url;
    }


    /**
     * Turns a domestic number into the 81 country-code form: dashes are removed, one leading zero
     * is dropped and 81 is prepended unless already there. For example "03-1111-2222" becomes
     * "0311112222", then "311112222", then "81311112222". Null stays null, and an empty string
     * becomes "81".
     */
    protected String normalizeMsisdn(String msisdn)
    {
        String returnValue = null;
        if (msisdn != null)
        {
            returnValue = msisdn.replace("-", "");
            if (returnValue.startsWith("0"))
            {
                // replaceFirst takes a regular expression, but "0" has no special meaning, so only
                // the first zero is removed, and the check above puts it at the start.
                returnValue = returnValue.replaceFirst("0", "");
            }

            if (!returnValue.startsWith("81"))
            {
                returnValue = "81" + returnValue;
            }
        }

        return returnValue;
    }


    /**
     * Returns false, and never calls the callback, when the entrance country, exit country, start
     * calendar or period is missing. With both countries and the period present, the end calendar
     * is non-null.
     */
    public boolean activateSubscription(Context context, String msisdn, ReserveInfo reserveInfo, final ReserveCallback callback)
    {
        // The msisdn is normalized before the checks, even when no request is sent.
        msisdn = normalizeMsisdn(msisdn);

        Calendar startPointCalendar = reserveInfo.getStartCalendar(context);

        Calendar calendarEndPoint = reserveInfo.getEndCalendar(context);


        CountryRegionInformation startPoint = reserveInfo.getEntranceCountry();
        CountryRegionInformation endPoint = reserveInfo.getExitCountry();
        ReserveInfo.ValidityPeriod period = reserveInfo.getPeriod();

        boolean requestStarted = false;

        if ((startPoint != null) && (endPoint != null) && (startPointCalendar != null) && (period != null))
        {
            String url = buildUrl(appContext, "subscriptions/activate");
            ReserveHttpData.RequestBodyActivate requestBody = new ReserveHttpData.RequestBodyActivate();

            String transactionId = createTransactionId();
            Date date = new Date();
            // Puts in the fixed service id, the normalized msisdn and the current time; the
            // transaction id is set separately.
            requestBody.setMainParams(getServiceId(appContext), msisdn, date);

            requestBody.mTransactionId = transactionId;
            requestBody.mSubscriptionMethod = 6;

            // Start and end each go out twice, in Tokyo time and in the entrance or exit country's
            // own zone. Only the digits differ: a start of 09:00 in Tokyo is written as 00:00 for
            // a UTC entrance country.
            String effectiveStartDateString = DateFormatUtil.format(startPointCalendar.getTime(), ReserveHttpData.RequestBodyBase.DATE_FORMAT, ReserveManager.tokyoTimeZone);
            String effectiveStartDateStringLocal = DateFormatUtil.format(startPointCalendar.getTime(), ReserveHttpData.RequestBodyBase.DATE_FORMAT, TimeZone.getTimeZone(startPoint.getTimeZone()));
            String effectiveEndDateString = DateFormatUtil.format(calendarEndPoint.getTime(), ReserveHttpData.RequestBodyBase.DATE_FORMAT, ReserveManager.tokyoTimeZone);
            String effectiveEndDateStringLocal = DateFormatUtil.format(calendarEndPoint.getTime(), ReserveHttpData.RequestBodyBase.DATE_FORMAT, TimeZone.getTimeZone(endPoint.getTimeZone()));

            requestBody.mEffectiveStartTime = effectiveStartDateString;
            requestBody.mEffectiveStartTimeLocal = effectiveStartDateStringLocal;
            requestBody.mEffectiveEndTime = effectiveEndDateString;
            requestBody.mEffectiveEndTimeLocal = effectiveEndDateStringLocal;
            requestBody.mEntranceCountry = startPoint.getDestinationCode();
            requestBody.mExitCountry = endPoint.getDestinationCode();

            // Only the code is sent; the period and price are not part of this request.
            requestBody.mPackageCode = reserveInfo.getPackageCode();

            sendRequest(url, requestBody, new InternalCallback()
            {
                public void onResult(ResultCode result, PortalResult connectionResult, String responseBody)
                {
                    Logger.info("requestAddReserve onResult result:" + result + ", connectionResult:" + connectionResult);
                    Logger.info("requestAddReserve onResult responseBody:" + responseBody);

                    ResultCode resultCode = ResultCode.Failed;
                    ReserveHttpData.ResponseBodyActivate resultBody = null;
                    Object value = null;

                    if (result == ResultCode.Canceled)
                    {
                        resultCode = ResultCode.Canceled;
                    }
                    else if (result == ResultCode.Success && responseBody != null)
                    {
                        resultBody = JsonModel.createFromJsonString(responseBody, ReserveHttpData.ResponseBodyActivate.class, false);
                        // Only RESULT_SUCCESS counts as success. The callback value is then the
                        // returned subscription id; otherwise it is null.
                        if ((resultBody != null) && (resultBody.mResult == ReserveHttpData.ResponseBase.RESULT_SUCCESS))
                        {
                            resultCode = ResultCode.Success;
                            value = resultBody.mSubscriptionId;
                        }
                    }

                    if (callback != null)
                    {
                        // The parsed body is passed even when the outcome is Failed, so callers
                        // can read the server's result; it is null when the transport failed or
                        // the body did not parse.
                        callback.onResult(resultCode, resultBody, value);
                    }
                }
            });

            requestStarted = true;
        }

        return requestStarted;
    }

    /**
     * Asks the server to end the ReserveInfo's subscription. success starts true and never
     * changes, so a request is always sent and true is returned. The callback value is always
     * null, so the outcome is read from the ResultCode and parsed body.
     */
    public boolean deactivateSubscription(Context context, String msisdn, ReserveInfo reserveInfo, final ReserveCallback callback)
    {
        boolean success = true;

        msisdn = normalizeMsisdn(msisdn);

        if (success)
        {
            String url = buildUrl(appContext, "subscriptions/deactivate");
            ReserveHttpData.RequestBodyDeactivate requestBody = new ReserveHttpData.RequestBodyDeactivate();

            String transactionId = createTransactionId();
            Date date = new Date();
            requestBody.setMainParams(getServiceId(appContext), msisdn, date);

            requestBody.mTransactionId = transactionId;
            // Read straight from the field, so it is whatever id the ReserveInfo was built with.
            requestBody.mSubscriptionId = reserveInfo.subscriptionId;

            sendRequest(url, requestBody, new InternalCallback()
            {
                public void onResult(ResultCode result, PortalResult connectionResult, String responseBody)
                {
                    Logger.info("requestAddReserve onResult result:" + result + ", connectionResult:" + connectionResult);
                    Logger.info("requestAddReserve onResult responseBody:" + responseBody);

                    ResultCode resultCode = ResultCode.Failed;
                    ReserveHttpData.ResponseBodyDeactivate resultBody = null;

                    if (result == ResultCode.Canceled)
                    {
                        resultCode = ResultCode.Canceled;
                    }
                    else if (result == ResultCode.Success && responseBody != null)
                    {
                        resultBody = JsonModel.createFromJsonString(responseBody, ReserveHttpData.ResponseBodyDeactivate.class, false);
                        if ((resultBody != null) && (resultBody.mResult == ReserveHttpData.ResponseBase.RESULT_SUCCESS))
                        {
                            resultCode = ResultCode.Success;
                        }
                    }

                    if (callback != null)
                    {
                        callback.onResult(resultCode, resultBody, null);
                    }
                }
            });
        }

        return success;
    }


    /**
     * Asks the server for plans open to the entrance country, exit country and start of
     * reserveInfo; the msisdn comes from contractInfo and stays null without it. Returns false
     * without sending when a country or the start calendar is missing, and the period is not
     * needed. On success the callback value is a List of PlanInfo.
     */
    public boolean queryAvailablePlans(Context context, AuidStore.ContractInfo contractInfo, ReserveInfo reserveInfo, final ReserveCallback callback)
    {
        String msisdn = null;
        AuidStore.ContractInfo.ReserveKind reserveKind = null;
        if (contractInfo != null)
        {
            msisdn = contractInfo.getMsisdn();
            reserveKind = contractInfo.getReserveKind();
        }

        msisdn = normalizeMsisdn(msisdn);

        SekadeVersion version = SekadeVersion.of(reserveKind);

        // The version from the reserve kind is replaced, so every request carries the SekadeV2
        // label as its brand attribute.
        version = SekadeVersion.SekadeV2;

        Calendar calendar = reserveInfo.getStartCalendar(context);
        CountryRegionInformation startPoint = reserveInfo.getEntranceCountry();
        CountryRegionInformation endPoint = reserveInfo.getExitCountry();

        boolean requestStarted = false;

        if ((startPoint != null) && (endPoint != null) && (calendar != null))
        {
            String url = buildUrl(appContext, "plans");
            ReserveHttpData.RequestBodyQueryAvailableDataPlans requestBody = new ReserveHttpData.RequestBodyQueryAvailableDataPlans();

            String transactionId = createTransactionId();
            Date date = new Date();
            requestBody.setMainParams(getServiceId(appContext), msisdn, date);
            requestBody.mTransactionId = transactionId;

            // Only the start is sent, in Tokyo time; this request carries no end and no local
            // time.
            requestBody.mEffectiveStartTime = DateFormatUtil.format(calendar.getTime(), ReserveHttpData.RequestBodyBase.DATE_FORMAT, ReserveManager.tokyoTimeZone);
            requestBody.mEntranceCountry = startPoint.getDestinationCode();
            requestBody.mExitCountry = endPoint.getDestinationCode();

            if (version != null)
            {
                requestBody.mBrandAttrib = version.getLabel();
            }

            sendRequest(url, requestBody, new InternalCallback()
            {
                public void onResult(ResultCode result, PortalResult connectionResult, String responseBody)
                {
                    Logger.info("requestGetAvailablePlans onResult result:" + result + ", connectionResult:" + connectionResult);
                    Logger.info("requestGetAvailablePlans onResult responseBody:" + responseBody);

                    ResultCode resultCode = ResultCode.Failed;

                    ReserveHttpData.ResponseBodyQueryAvailableDataPlans resultBody = null;
                    List packageList = null;

                    if (result == ResultCode.Canceled)
                    {
                        resultCode = ResultCode.Canceled;
                    }
                    else if (result == ResultCode.Success && responseBody != null)
                    {
                        resultBody = JsonModel.createFromJsonString(responseBody, ReserveHttpData.ResponseBodyQueryAvailableDataPlans.class, false);
                        if ((resultBody != null) && (resultBody.mResult == ReserveHttpData.ResponseBase.RESULT_SUCCESS))
                        {
                            resultCode = ResultCode.Success;
                            packageList = resultBody.mPackageList;
                        }
                    }

                    // Created even on failure, so the callback always gets a list, empty unless
                    // the call succeeded.
                    List<ReserveInfo.PlanInfo> returnValue = new ArrayList();

                    if (packageList != null)
                    {
                        for (Object o : packageList)
                        {
                            ReserveHttpData.ResponsePackage item = (ReserveHttpData.ResponsePackage) o;

                            if (item != null)
                            {
                                String code = item.mPackageCode;

                                // Packages whose code matches no ValidityPeriod are logged and
                                // left out, so the list can be shorter than what the server sent.
                                ReserveInfo.ValidityPeriod period = ReserveInfo.ValidityPeriod.fromPackageCode(code);

                                if (period != null)
                                {
                                    ReserveInfo.PlanInfo info = new ReserveInfo.PlanInfo(period, code, item.mPackagePriceString);
                                    returnValue.add(info);
                                }
                                else
                                {
                                    Logger.info("Invalid packageCode:" + code);
                                }
                            }
                        }
                    }

                    if (callback != null)
                    {
                        callback.onResult(resultCode, resultBody, returnValue);
                    }
                }
            });

            requestStarted = true;
        }

        return requestStarted;
    }

    /**
     * Lists the subscriptions the server holds for the msisdn. The request is always sent and true
     * is returned, and the callback value is a List of ReserveInfo.
     */
    public boolean queryActiveSubscriptions(final Context context, String msisdn, final ReserveCallback callback)
    {
        boolean success = true;
        String url = buildUrl(appContext, "subscriptions/active");
        msisdn = normalizeMsisdn(msisdn);

        // Held as RequestBodyBase since only the shared fields are set for this request.
        ReserveHttpData.RequestBodyBase requestBody = new ReserveHttpData.RequestBodyQueryActivePlan();

        String transactionId = createTransactionId();

        Date date = new Date();
        requestBody.setMainParams(getServiceId(appContext), msisdn, date);

        requestBody.mTransactionId = transactionId;

        if (success)
        {

            sendRequest(url, requestBody, new InternalCallback()
            {
                public void onResult(ResultCode result, PortalResult connectionResult, String responseBody)
                {
                    Logger.info("requestGetReserveDatas onResult result:" + result + ", connectionResult:" + connectionResult);
                    Logger.info("requestGetReserveDatas onResult responseBody:" + responseBody);

                    ResultCode resultCode = ResultCode.Failed;
                    ReserveHttpData.ResponseQueryActivePalan resultBody = null;

                    List subscriptionList = null;

                    if (result == ResultCode.Canceled)
                    {
                        resultCode = ResultCode.Canceled;
                    }
                    else if (result == ResultCode.Success && responseBody != null)
                    {
                        resultBody = JsonModel.createFromJsonString(responseBody, ReserveHttpData.ResponseQueryActivePalan.class, false);
                        if ((resultBody != null) && (resultBody.mResult == ReserveHttpData.ResponseBase.RESULT_SUCCESS))
                        {
                            resultCode = ResultCode.Success;
                            subscriptionList = resultBody.mSubscriptionList;
                        }
                        else if ((resultBody != null) && (resultBody.mResult == ReserveHttpData.ResponseBase.RESULT_ERROR_SUBSCRIPTION_DOESNOT_EXIST))
                        {
                            // No subscription also counts as success, but with no entries, so the
                            // list stays empty.
                            resultCode = ResultCode.Success;
                        }
                    }

                    List<ReserveInfo> valueList = new ArrayList();
                    if (subscriptionList != null)
                    {
                        for (Object o : subscriptionList)
                        {
                            // Entries that fromResponse rejects, for example with an unknown
                            // country or package code, are skipped, so the list may be shorter
                            // than the server's.
                            ReserveInfo reserveInfo = ReserveInfo.fromResponse(context, (ReserveHttpData.ResponseSubscription) o);
                            if (reserveInfo != null)
                            {
                                valueList.add(reserveInfo);
                            }
                        }

                    }

                    if (callback != null)
                    {
                        callback.onResult(resultCode, resultBody, valueList);
                    }
                }
            });
        }

        return success;
    }
}
