/*
 * Describes the "country_region" table through its content URI, table name and column names.
 * RawData holds one row, filled by Gson from JSON or by the full constructor. Each field's JSON
 * key and column name come from the same constant, so createInsertContentValues() emits keys
 * matching what was parsed. RawData is also Serializable.
 */
package com.lanretix.android.auworldservice.db.outer.table;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import android.content.ContentValues;
import android.net.Uri;

import java.io.Serializable;


public class CountryRegionTableInfo implements IAccessTableInfo {

    /**
     * Used both as the table name and as the final segment of the content URI.
     */
    private static final String DB_TABLE = "country_region";

    /**
     * Public and not final, so any code can reassign it and every later reader sees the new value.
     */
    public static int COUNTRY_REGION_ID_DUMMY_DATA = 233;

    @Override
    public Uri getContentUri() {
        // Creates a fresh Uri per call from the shared provider authority plus "/country_region".
        return Uri.parse("content://com.lanretix.android.auworldservice.provider.AuWorldServiceOuter/" + DB_TABLE);
    }

    @Override
    public String getTableName() {
        return DB_TABLE;
    }

    /**
     * AREA_ID matches the area table's "area_id" column, and COUNTRY_REGION_ID matches the column
     * in the carrier and search tables. These rows can only be joined on those names while the
     * strings stay equal. TIME_ZONE maps to "timezone", with no underscore.
     */
    public static final class CountryRegionColumns extends BaseDataColumns {

        public static final String COUNTRY_REGION_ID = "country_region_id";
        public static final String AREA_ID = "area_id";
        public static final String COUNTRY_CODE = "country_code";
        public static final String COUNTRY_REGION_NAME = "country_region_name";
        public static final String WEATHER_AREA = "weather_area";
        public static final String URL_WEATHER = "url_weather";
        public static final String URL_EXCHANGE = "url_exchange";
        public static final String URL_TRIP_ADVISOR_1 = "url_trip_advisor_1";
        public static final String URL_TRIP_ADVISOR_2 = "url_trip_advisor_2";
        public static final String URL_TRIP_ADVISOR_3 = "url_trip_advisor_3";
        public static final String IMAGE_FILE_NAME = "image_file_name";
        public static final String TIME_ZONE = "timezone";
        public static final String DESTINATION_CODE = "destination_code";
    }

    /**
     * Country region raw data.
     */
    public static class RawData implements IRawData, Serializable {

        /**
         * Every field is a long, int or String, so Java serialization covers the whole row with no
         * custom handling. The Gson annotations play no part in it. JSON key "id" is stored under
         * column "_id".
         */
        @Expose @SerializedName("id") protected long mId;
        @Expose @SerializedName(CountryRegionColumns.COUNTRY_REGION_ID) protected long mCountryRegionId;
        @Expose @SerializedName(CountryRegionColumns.AREA_ID) protected long mAreaId;
        /**
         * Held as an int, unlike the long ids, so JSON numbers beyond int range will not parse
         * into it.
         */
        @Expose @SerializedName(CountryRegionColumns.COUNTRY_CODE) protected int mCountryCode;
        @Expose @SerializedName(CountryRegionColumns.COUNTRY_REGION_NAME) protected String mCountryRegionName;
        @Expose @SerializedName(CountryRegionColumns.WEATHER_AREA) protected String mWeatherArea;
        @Expose @SerializedName(CountryRegionColumns.URL_WEATHER) protected String mUrlWeather;
        @Expose @SerializedName(CountryRegionColumns.URL_EXCHANGE) protected String mUrlExchange;
        @Expose @SerializedName(CountryRegionColumns.URL_TRIP_ADVISOR_1) protected String mUrlTripAdvisor1;
        @Expose @SerializedName(CountryRegionColumns.URL_TRIP_ADVISOR_2) protected String mUrlTripAdvisor2;
        @Expose @SerializedName(CountryRegionColumns.URL_TRIP_ADVISOR_3) protected String mUrlTripAdvisor3;
        @Expose @SerializedName(CountryRegionColumns.IMAGE_FILE_NAME) protected String mImageFileName;
        @Expose @SerializedName(CountryRegionColumns.TIME_ZONE) protected String mTimeZone;
        @Expose @SerializedName(CountryRegionColumns.DESTINATION_CODE) protected String mDestinationCode;

        /**Default constructor*/
        public RawData() {

        }

        /**
         * Constructor.
         */
        public RawData(long pId, long pCountryRegionId, long pAreaId, int pCountryCode, String pCountryRegionName, String pWeatherArea, String pUrlWeather, String pUrlExchange, String pUrlTripAdvisor1, String pUrlTripAdvisor2, String pUrlTripAdvisor3, String pImageFileName, String pTimeZone, String pDestinationCode) {
            // Arguments arrive in the field order, so a caller swapping two String arguments gets
            // no compile error.
            this.mId = pId;
            this.mCountryRegionId = pCountryRegionId;
            this.mAreaId = pAreaId;
            this.mCountryCode = pCountryCode;
            this.mCountryRegionName = pCountryRegionName;
            this.mWeatherArea = pWeatherArea;
            this.mUrlWeather = pUrlWeather;
            this.mUrlExchange = pUrlExchange;
            this.mUrlTripAdvisor1 = pUrlTripAdvisor1;
            this.mUrlTripAdvisor2 = pUrlTripAdvisor2;
            this.mUrlTripAdvisor3 = pUrlTripAdvisor3;
            this.mImageFileName = pImageFileName;
            this.mTimeZone = pTimeZone;
            this.mDestinationCode = pDestinationCode;
        }

        /**
         * Get country region id.
         * @return The country region id.
         */
        public long getCountryRegionId() {
            return mCountryRegionId;
        }

        /**
         * Get area id.
         * @return The area id.
         */
        public long getAreaId() {
            return mAreaId;
        }

        /**
         * Get country code.
         * @return The country code.
         */
        public int getCountryCode() {
            return mCountryCode;
        }

        /**
         * Get country region name.
         * @return The country region name.
         */
        public String getCountryRegionName() {
            return mCountryRegionName;
        }

        /**
         * Get weather area.
         * @return The weather area.
         */
        public String getWeatherArea() {
            return mWeatherArea;
        }

        /**
         * Get weather url.
         * @return The weather url.
         */
        public String getUrlWeather() {
            return mUrlWeather;
        }

        /**
         * Get exchange url.
         * @return The exchange url.
         */
        public String getUrlExchange() {
            return mUrlExchange;
        }

        /**
         * Get trip advisor url 1.
         * @return The trip advisor url 1.
         */
        public String getUrlTripAdvisor1() {
            return mUrlTripAdvisor1;
        }

        /**
         * Get trip advisor url 2.
         * @return The trip advisor url 2.
         */
        public String getUrlTripAdvisor2() {
            return mUrlTripAdvisor2;
        }

        /**
         * Get trip advisor url 3.
         * @return The trip advisor url 3.
         */
        public String getUrlTripAdvisor3() {
            return mUrlTripAdvisor3;
        }

        /**
         * Get image file name.
         * @return The image file name.
         */
        public String getImageFileName() {
            return mImageFileName;
        }

        /**
         * Get time zone.
         * @return The time zone.
         */
        public String getTimeZone() {
            return mTimeZone;
        }

        /**
         * Get destination code.
         * @return The destination code.
         */
        public String getDestinationCode() {
            return mDestinationCode;
        }

        /**
         * Returns the value written to "_id", which came from JSON key "id" or the constructor.
         */
        public long getId() {
            return mId;
        }

        /**
         * Writes all 14 fields under their column constants. The blank lines before and after the
         * puts have no effect.
         */
        @Override
        public ContentValues createInsertContentValues() {

            ContentValues values = new ContentValues();
            // The _id column takes mId, so inserted rows keep the ids given in the data.
            values.put(CountryRegionColumns.ID, mId);
            values.put(CountryRegionColumns.COUNTRY_REGION_ID, mCountryRegionId);
            values.put(CountryRegionColumns.AREA_ID, mAreaId);
            values.put(CountryRegionColumns.COUNTRY_CODE, mCountryCode);
            values.put(CountryRegionColumns.COUNTRY_REGION_NAME, mCountryRegionName);
            values.put(CountryRegionColumns.WEATHER_AREA, mWeatherArea);
            values.put(CountryRegionColumns.URL_WEATHER, mUrlWeather);
            values.put(CountryRegionColumns.URL_EXCHANGE, mUrlExchange);
            values.put(CountryRegionColumns.URL_TRIP_ADVISOR_1, mUrlTripAdvisor1);
            values.put(CountryRegionColumns.URL_TRIP_ADVISOR_2, mUrlTripAdvisor2);
            values.put(CountryRegionColumns.URL_TRIP_ADVISOR_3, mUrlTripAdvisor3);
            values.put(CountryRegionColumns.IMAGE_FILE_NAME, mImageFileName);
            values.put(CountryRegionColumns.TIME_ZONE, mTimeZone);
            values.put(CountryRegionColumns.DESTINATION_CODE, mDestinationCode);

            // The returned ContentValues is new on each call, so the caller may change it without
            // touching this row.
            return values;
        }

    }

}
