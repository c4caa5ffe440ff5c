/*
 * Holds one row that links an area id to a country or region, built from a cursor row or rebuilt
 * from a Parcel when passed between Android components. The area id has no getter; callers get its
 * icon and label resources through AreaUtils instead.
 */
package com.lanretix.android.auworldservice.model;

import util.AreaUtils;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class AreaInformation implements Parcelable {
	private long id;
	private long areaId;
	private long countryRegionId;
	private String countryRegionName;
	
	/**
	 * Android finds this static CREATOR by name to rebuild instances, and it defers to the private
	 * Parcel constructor.
	 */
	public static final Creator<AreaInformation> CREATOR = new Creator<AreaInformation>() {

		@Override
		public AreaInformation createFromParcel(Parcel source) {
			return new AreaInformation(source);
		}

		@Override
		public AreaInformation[] newArray(int size) {
			return new AreaInformation[size];
		}

	};
	
	/**
	 * Columns are looked up by name, so the query must select _id, area_id, country_region_id and
	 * country_region_name, and the cursor must sit on a row.
	 */
	public static AreaInformation createFromCursor (Cursor c) {
		long id = c.getLong(c.getColumnIndex("_id"));
		long areaId = c.getLong(c.getColumnIndex("area_id"));
		long countryRegionId = c.getLong(c.getColumnIndex("country_region_id"));
		String countryRegionName = c.getString(c.getColumnIndex("country_region_name"));
		
		return new AreaInformation(id, areaId, countryRegionId, countryRegionName);
	}
	
	public int getAreaIconRes () {
		return AreaUtils.getAreaIconRes(areaId);
	}
	
	public int getAreaLabelRes() {
		return AreaUtils.getAreaLabelRes(areaId);
	}
	
	public long getCountryRegionId () {
		return countryRegionId;
	}
	
	public String getCountryRegionName () {
		return countryRegionName;
	}
	
	public long getId () {
		return id;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, areaId, countryRegionId and then the name; the Parcel constructor reads in the
	 * same order, so the two must change together.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeLong(areaId);
		out.writeLong(countryRegionId);
		out.writeString(countryRegionName);
	}
	
	
	public AreaInformation(long id, long areaId, long countryRegionId,
			String countryRegionName) {
		super();
		this.id = id;
		this.areaId = areaId;
		this.countryRegionId = countryRegionId;
		this.countryRegionName = countryRegionName;
	}

	private AreaInformation (Parcel in) {
		id = in.readLong();
		areaId = in.readLong();
		countryRegionId = in.readLong();
		countryRegionName = in.readString();
	}
}
