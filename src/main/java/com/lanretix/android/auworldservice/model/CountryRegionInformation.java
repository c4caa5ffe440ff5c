/*
 * Adds Parcelable support and derived values to the country/region table's RawData fields, with
 * instances coming from a cursor row or a Parcel. getUrlCountrySafety formats a safety-information
 * page address from the numeric country code and can move it to another host.
 */
package com.lanretix.android.auworldservice.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.android.auworldservice.db.outer.table.CountryRegionTableInfo;

import java.util.regex.Matcher;

import app.logging.PathUtils;

public class CountryRegionInformation extends CountryRegionTableInfo.RawData implements Parcelable {
	/**
	 * The %1$03d placeholder zero-pads the country code to three digits, e.g. 81 becomes 081 and 1
	 * becomes 001; codes above 999 print in full.
	 */
	public static final String URL_OVERSEAS_SAFETY =
			"https://www.anzen.mofa.go.jp/info/pcinfectionspothazardinfo_%1$03d.html#ad-image-0";
	
    /**
     * Rebuilds instances through the private Parcel constructor when Android unparcels them.
     */
    public static final Creator<CountryRegionInformation> CREATOR =
            new Creator<CountryRegionInformation>() {
                @Override
                public CountryRegionInformation createFromParcel(Parcel in) {
                    return new CountryRegionInformation(in);
                }

                @Override
                public CountryRegionInformation[] newArray(int size) {
                    return new CountryRegionInformation[size];
                }
            };
        
    /**
     * Reads fourteen named columns, timezone among them, so the query must select all of them and
     * the cursor must be on a row.
     */
    public static CountryRegionInformation createFromCursor(Cursor c) {
    	long id = c.getLong(c.getColumnIndex("_id"));
    	long countryRegionId = c.getLong(c.getColumnIndex("country_region_id"));
    	long areaId = c.getLong(c.getColumnIndex("area_id"));
    	int countryCode = c.getInt(c.getColumnIndex("country_code"));
    	String countryRegionName = c.getString(c.getColumnIndex("country_region_name"));
    	String weatherArea = c.getString(c.getColumnIndex("weather_area"));
    	String urlWeather = c.getString(c.getColumnIndex("url_weather"));
    	String urlExchange = c.getString(c.getColumnIndex("url_exchange"));
    	String urlTripAdvisor1 = c.getString(c.getColumnIndex("url_trip_advisor_1"));
    	String urlTripAdvisor2 = c.getString(c.getColumnIndex("url_trip_advisor_2"));
    	String urlTripAdvisor3 = c.getString(c.getColumnIndex("url_trip_advisor_3"));
    	String imageFileName = c.getString(c.getColumnIndex("image_file_name"));
    	String timeZone = c.getString(c.getColumnIndex("timezone"));
    	String destinationCode = c.getString(c.getColumnIndex("destination_code"));
    	
    	return new CountryRegionInformation (id, countryRegionId, areaId, countryCode, countryRegionName,
	    	weatherArea, urlWeather, urlExchange, urlTripAdvisor1, urlTripAdvisor2,
	    	urlTripAdvisor3, imageFileName, timeZone, destinationCode);
    }
        
    /**
     * Prefixes the stored image name, e.g. paris.jpg becomes searchdetailimage_paris.jpg.
     */
    public String getStoredImageFileName () {
    	return "searchdetailimage_" + getImageFileName();
    }
    
    public String getUrlCountrySafety() {
    	// A code of zero or less gets no page, and null is returned.
    	if (mCountryCode > 0) {
    		// The system property auworldservice.safety.url names another host for the page; when it
    		// is empty the code's own host is used.
    		String host = System.getProperty("auworldservice.safety.url");
    		String url = TextUtils.isEmpty(host) ? URL_OVERSEAS_SAFETY
    				: URL_OVERSEAS_SAFETY.replaceFirst("^https://[^/]+/", Matcher.quoteReplacement(PathUtils.join(host, "/")));
    		// Formatting runs after any host swap, so the padded code lands in the same path
    		// either way.
    		return String.format(url, mCountryCode);
    	}
    	return null;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Values are read back purely by position, so this order must match the Parcel constructor
	 * field for field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mId);
		out.writeLong(mCountryRegionId);
		out.writeLong(mAreaId);
		out.writeInt(mCountryCode);
		out.writeString(mCountryRegionName);
		out.writeString(mWeatherArea);
		out.writeString(mUrlWeather);
		out.writeString(mUrlExchange);
		out.writeString(mUrlTripAdvisor1);
		out.writeString(mUrlTripAdvisor2);
		out.writeString(mUrlTripAdvisor3);
		out.writeString(mImageFileName);
		out.writeString(mTimeZone);
		out.writeString(mDestinationCode);
	}
	
    public CountryRegionInformation(long id, long countryRegionId, long areaId,
			int countryCode, String countryRegionName, String weatherArea,
			String urlWeather, String urlExchange, String urlTripAdvisor1,
			String urlTripAdvisor2, String urlTripAdvisor3, String imageFileName,
			String timeZone, String destinationCode) {
		super(id, countryRegionId, areaId, countryCode, countryRegionName,
				weatherArea, urlWeather, urlExchange, urlTripAdvisor1,
				urlTripAdvisor2, urlTripAdvisor3, imageFileName,
				timeZone, destinationCode);
	}

	private CountryRegionInformation(Parcel in) {
		mId = in.readLong();
		mCountryRegionId = in.readLong();
		mAreaId = in.readLong();
		mCountryCode = in.readInt();
		mCountryRegionName = in.readString();
		mWeatherArea = in.readString();
		mUrlWeather = in.readString();
		mUrlExchange = in.readString();
		mUrlTripAdvisor1 = in.readString();
		mUrlTripAdvisor2 = in.readString();
		mUrlTripAdvisor3 = in.readString();
		mImageFileName = in.readString();
		mTimeZone = in.readString();
		mDestinationCode = in.readString();
	}
}
