/*
 * Describes the "carrier_information" table. It supplies the content URI and table name, the
 * column names, and a row type that Gson fills from JSON or a caller fills through the full
 * constructor. Each field carries both a JSON key and a column name through the same constant, so
 * createInsertContentValues() writes exactly the keys Gson read. Only getters are public, so after
 * construction the fields change only through Gson or subclass code.
 */
package com.lanretix.android.auworldservice.db.outer.table;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import android.content.ContentValues;
import android.net.Uri;


public class CarrierInformationTableInfo implements IAccessTableInfo {

    /**
     * Both the table name and the last path segment of the content URI, so renaming it changes
     * both.
     */
    private static final String DB_TABLE = "carrier_information";

    @Override
    public Uri getContentUri() {
        // Same authority as the other table classes; only the appended table name differs.
        return Uri.parse("content://com.lanretix.android.auworldservice.provider.AuWorldServiceOuter/" + DB_TABLE);
    }

    @Override
    public String getTableName() {
        return DB_TABLE;
    }

    /**
     * COUNTRY_REGION_ID and COUNTRY_REGION_NAME use the same strings as the matching constants in
     * CountryRegionColumns. Changing one set without the other makes the two tables' column names
     * differ.
     */
    public static final class CarrierInformationColumns extends BaseDataColumns {

        public static final String MCCMNC = "mccmnc";
        public static final String COUNTRY_REGION_ID = "country_region_id";
        public static final String CARRIER_NAME = "carrier_name";
        public static final String PROVISION_OF_DATA = "provision_of_data";
        public static final String PROVISION_OF_SMS = "provision_of_sms";
        public static final String WORLD_DATA_FLAT = "world_data_flat";
        public static final String OVERSEAS_DOUBLE_FLAT = "overseas_double_flat";
        public static final String INTRACOUNTRY_CALL = "intracountry_call";
        public static final String CALL_TO_JP = "call_to_jp";
        public static final String CALL_ABROAD = "call_abroad";
        public static final String INCOMING = "incoming";
        public static final String SEND_SMS = "send_sms";
        public static final String RECEIVE_SMS = "receive_sms";
        public static final String COUNTRY_REGION_NAME = "country_region_name";
    }

    public static class RawData implements IRawData {

        /**
         * JSON key "id" becomes column "_id"; the other fields use one constant for both the JSON
         * key and the column.
         */
        @Expose @SerializedName("id") protected long mId;
        /**
         * Held as an int, so the JSON value must fit an int for Gson to parse it.
         */
        @Expose @SerializedName(CarrierInformationColumns.MCCMNC) protected int mMccMnc;
        @Expose @SerializedName(CarrierInformationColumns.COUNTRY_REGION_ID) protected long mCountryRegionId;
        @Expose @SerializedName(CarrierInformationColumns.CARRIER_NAME) protected String mCarrierName;
        @Expose @SerializedName(CarrierInformationColumns.PROVISION_OF_DATA) protected String mProvisionOfData;
        @Expose @SerializedName(CarrierInformationColumns.PROVISION_OF_SMS) protected String mProvisionOfSms;
        @Expose @SerializedName(CarrierInformationColumns.WORLD_DATA_FLAT) protected String mWorldDataFlat;
        @Expose @SerializedName(CarrierInformationColumns.OVERSEAS_DOUBLE_FLAT) protected String mOverseasDoubleFlat;
        @Expose @SerializedName(CarrierInformationColumns.INTRACOUNTRY_CALL) protected int mIntracountryCall;
        @Expose @SerializedName(CarrierInformationColumns.CALL_TO_JP) protected int mCallToJp;
        @Expose @SerializedName(CarrierInformationColumns.CALL_ABROAD) protected int mCallAbroad;
        @Expose @SerializedName(CarrierInformationColumns.INCOMING) protected int mIncoming;
        @Expose @SerializedName(CarrierInformationColumns.SEND_SMS) protected int mSendSms;
        @Expose @SerializedName(CarrierInformationColumns.RECEIVE_SMS) protected int mReceiveSms;
        @Expose @SerializedName(CarrierInformationColumns.COUNTRY_REGION_NAME) protected String mCountryRegionName;

        /**
         * Puts all 15 fields, in field order. Primitive fields are boxed, so a key missing from
         * the JSON still yields 0, while a missing string yields a null value rather than an
         * absent key.
         */
        @Override
        public ContentValues createInsertContentValues() {
            ContentValues values = new ContentValues();
            values.put(CarrierInformationColumns.ID, mId);
            values.put(CarrierInformationColumns.MCCMNC, mMccMnc);
            values.put(CarrierInformationColumns.COUNTRY_REGION_ID, mCountryRegionId);
            values.put(CarrierInformationColumns.CARRIER_NAME, mCarrierName);
            values.put(CarrierInformationColumns.PROVISION_OF_DATA, mProvisionOfData);
            values.put(CarrierInformationColumns.PROVISION_OF_SMS, mProvisionOfSms);
            values.put(CarrierInformationColumns.WORLD_DATA_FLAT, mWorldDataFlat);
            values.put(CarrierInformationColumns.OVERSEAS_DOUBLE_FLAT, mOverseasDoubleFlat);
            values.put(CarrierInformationColumns.INTRACOUNTRY_CALL, mIntracountryCall);
            values.put(CarrierInformationColumns.CALL_TO_JP, mCallToJp);
            values.put(CarrierInformationColumns.CALL_ABROAD, mCallAbroad);
            values.put(CarrierInformationColumns.INCOMING, mIncoming);
            values.put(CarrierInformationColumns.SEND_SMS, mSendSms);
            values.put(CarrierInformationColumns.RECEIVE_SMS, mReceiveSms);
            values.put(CarrierInformationColumns.COUNTRY_REGION_NAME, mCountryRegionName);
            return values;
        }

        /**
         * Read-only accessors. There are no setters, so a changed row needs a new RawData.
         */
        public int getCallAbroad() {
            return mCallAbroad;
        }

        public int getCallToJp() {
            return mCallToJp;
        }

        public String getCarrierName() {
            return mCarrierName;
        }

        public long getCountryRegionId() {
            return mCountryRegionId;
        }

        public String getCountryRegionName() {
            return mCountryRegionName;
        }

        public long getId() {
            return mId;
        }

        public int getIncoming() {
            return mIncoming;
        }

        public int getIntracountryCall() {
            return mIntracountryCall;
        }

        public int getMccMnc() {
            return mMccMnc;
        }

        public String getOverseasDoubleFlat() {
            return mOverseasDoubleFlat;
        }

        public String getProvisionOfData() {
            return mProvisionOfData;
        }

        public String getProvisionOfSms() {
            return mProvisionOfSms;
        }

        public int getReceiveSms() {
            return mReceiveSms;
        }

        public int getSendSms() {
            return mSendSms;
        }

        public String getWorldDataFlat() {
            return mWorldDataFlat;
        }

        /**
         * Gson can build rows through this no-argument constructor, so fields absent from the JSON
         * stay 0 or null.
         */
        public RawData() {

        }

        /**
         * Arguments follow the field order. The parameters shadow the fields, so every assignment
         * needs "this.".
         */
        public RawData(long mId, int mMccMnc, long mCountryRegionId, String mCarrierName, String mProvisionOfData, String mProvisionOfSms, String mWorldDataFlat, String mOverseasDoubleFlat, int mIntracountryCall, int mCallToJp, int mCallAbroad, int mIncoming, int mSendSms, int mReceiveSms, String mCountryRegionName) {
            this.mId = mId;
            this.mMccMnc = mMccMnc;
            this.mCountryRegionId = mCountryRegionId;
            this.mCarrierName = mCarrierName;
            this.mProvisionOfData = mProvisionOfData;
            this.mProvisionOfSms = mProvisionOfSms;
            this.mWorldDataFlat = mWorldDataFlat;
            this.mOverseasDoubleFlat = mOverseasDoubleFlat;
            this.mIntracountryCall = mIntracountryCall;
            this.mCallToJp = mCallToJp;
            this.mCallAbroad = mCallAbroad;
            this.mIncoming = mIncoming;
            this.mSendSms = mSendSms;
            this.mReceiveSms = mReceiveSms;
            this.mCountryRegionName = mCountryRegionName;
        }
    }
}
