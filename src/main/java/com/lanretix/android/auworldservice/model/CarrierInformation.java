/*
 * Adds Parcelable support and derived values to the carrier table's RawData fields, with rows
 * coming from a cursor or a Parcel. getProvisionOfDataKb turns the stored provision text into an
 * enum, getChargeType classifies billing from that kind plus the two flat-rate columns, and
 * getCampaignId reads the world data flat column as a number.
 */
package com.lanretix.android.auworldservice.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.auworldservice.db.outer.table.CarrierInformationTableInfo;

public class CarrierInformation extends CarrierInformationTableInfo.RawData implements Parcelable {
	/**
	 * Each constant carries the numeric code that provision_of_data stores as text, and
	 * getProvisionOfDataKb matches on that text.
	 */
	public enum ProvisionOfDataKind {
		//データ提供しない
		NoDataProvision (0),
		//データ提供対応
		DataProvision (1),
		//データ提供終了予定
		DataProvisionWillEnd (-1),
		//過去データ提供対応
		DataProvisionAlreadyEnd (-2);
		
		ProvisionOfDataKind (int value) {
			this.value = value;
		}
		
		private int value;
		
		public int getValue () {
			return value;
		}
	}
	
	/**
	 * getChargeType never returns Unknown; it yields only the other four values.
	 */
	public enum ChargeType {
		//不明
		Unknown,
		//定額（ワールド全体）
		WorldDataFlat,
		//定額（海外均一）
		OverSeaDouble,
		//従量
		MeterRate,
		//課金対象外
		NoDataComm
	}
	
	/**
	 * Text form of a false flag; getChargeType compares against the same "0" as a literal.
	 */
	public static final String VALUE_FALSE = "0";
	
	public static final String VALUE_TRUE = "1";
	
    public static final Creator<CarrierInformation> CREATOR =
            new Creator<CarrierInformation>() {
                @Override
                public CarrierInformation createFromParcel(Parcel in) {
                    return new CarrierInformation(in);
                }

                @Override
                public CarrierInformation[] newArray(int size) {
                    return new CarrierInformation[size];
                }
            };
        
    /**
     * Looks up all fifteen named columns, so the query must select every one of them,
     * country_region_name included.
     */
    public static CarrierInformation createFromCursor(Cursor c) {
    	long id = c.getLong(c.getColumnIndex("_id"));
    	int mccMnc = c.getInt(c.getColumnIndex("mccmnc"));
    	long countryRegionId = c.getLong(c.getColumnIndex("country_region_id"));
    	String carrierName = c.getString(c.getColumnIndex("carrier_name"));
    	String provisionOfData = c.getString(c.getColumnIndex("provision_of_data"));
    	String provisionOfSms = c.getString(c.getColumnIndex("provision_of_sms"));
    	String worldDataFlat = c.getString(c.getColumnIndex("world_data_flat"));
    	String overseasDoubleFlat = c.getString(c.getColumnIndex("overseas_double_flat"));
    	int intracountryCall = c.getInt(c.getColumnIndex("intracountry_call"));
    	int callToJp = c.getInt(c.getColumnIndex("call_to_jp"));
    	int callAbroad = c.getInt(c.getColumnIndex("call_abroad"));
    	int incoming = c.getInt(c.getColumnIndex("incoming"));
    	int sendSms = c.getInt(c.getColumnIndex("send_sms"));
    	int receiveSms = c.getInt(c.getColumnIndex("receive_sms"));
    	String countryRegionName = c.getString(c.getColumnIndex("country_region_name"));
    	
    	return new CarrierInformation (id, mccMnc, countryRegionId, carrierName, provisionOfData, provisionOfSms,
    			worldDataFlat, overseasDoubleFlat, intracountryCall, callToJp, callAbroad, incoming, sendSms, receiveSms, countryRegionName);
    }
        
	/**
	 * Parses the world data flat text as a long, e.g. "1234" gives 1234. Null or non-numeric text
	 * such as "abc" gives 0, and the non-numeric case also prints a stack trace.
	 */
	public long getCampaignId() {
		String flat = getWorldDataFlat();
		if (flat != null) {
			try {
				return Long.parseLong(flat);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	
	public ChargeType getChargeType () {
		// NoDataComm is kept when the kind is NoDataProvision, DataProvisionAlreadyEnd, or no
		// match (null).
		ChargeType type = ChargeType.NoDataComm;
		ProvisionOfDataKind provisionOfData = getProvisionOfDataKb();
		if (ProvisionOfDataKind.DataProvision == provisionOfData
				|| ProvisionOfDataKind.DataProvisionWillEnd == provisionOfData) {
			// World flat is checked first, so a row with both flat columns set is WorldDataFlat.
			// Any value other than "0", null included, counts as set; e.g. world "0" with overseas
			// "1" gives OverSeaDouble, and both "0" gives MeterRate.
			if (!"0".equals(getWorldDataFlat())) {
				type = ChargeType.WorldDataFlat;
			} else if (!"0".equals(getOverseasDoubleFlat())) {
				type = ChargeType.OverSeaDouble;
			} else {
				type = ChargeType.MeterRate;
			}
		}

		return type;
	}
	
	public ProvisionOfDataKind getProvisionOfDataKb () {
		
		// Compares the stored text with each code's decimal form, e.g. "-1" matches
		// DataProvisionWillEnd, while "2" or " 1" match nothing and null is returned.
		for (ProvisionOfDataKind kb : ProvisionOfDataKind.values()) {
			if (getProvisionOfData().equals(String.valueOf(kb.getValue()))) {
				return kb;
			}
		}
		
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Values are read back purely by position, so this order must mirror the private Parcel
	 * constructor; reordering one side corrupts every later field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mId);
		out.writeInt(mMccMnc);
		out.writeLong(mCountryRegionId);
		out.writeString(mCarrierName);
		out.writeString(mProvisionOfData);
		out.writeString(mProvisionOfSms);
		out.writeString(mWorldDataFlat);
		out.writeString(mOverseasDoubleFlat);
		out.writeInt(mIntracountryCall);
		out.writeInt(mCallToJp);
		out.writeInt(mCallAbroad);
		out.writeInt(mIncoming);
		out.writeInt(mSendSms);
		out.writeInt(mReceiveSms);
		out.writeString(mCountryRegionName);
	}
	
    public CarrierInformation(long id, int mccMnc, long countryRegionId,
			String carrierName, String provisionOfData, String provisionOfSms,
			String worldDataFlat, String overseasDoubleFlat, int intracountryCall,
			int callToJp, int callAbroad, int incoming, int sendSms,
			int receiveSms, String countryRegionName) {
		super(id, mccMnc, countryRegionId, carrierName, provisionOfData, provisionOfSms,
				worldDataFlat, overseasDoubleFlat, intracountryCall, callToJp, callAbroad,
				incoming, sendSms, receiveSms, countryRegionName);
	}

	private CarrierInformation(Parcel in) {
		mId = in.readLong();
		mMccMnc = in.readInt();
		mCountryRegionId = in.readLong();
		mCarrierName = in.readString();
		mProvisionOfData = in.readString();
		mProvisionOfSms = in.readString();
		mWorldDataFlat = in.readString();
		mOverseasDoubleFlat = in.readString();
		mIntracountryCall = in.readInt();
		mCallToJp = in.readInt();
		mCallAbroad = in.readInt();
		mIncoming = in.readInt();
		mSendSms = in.readInt();
		mReceiveSms = in.readInt();
		mCountryRegionName = in.readString();
	}
}
