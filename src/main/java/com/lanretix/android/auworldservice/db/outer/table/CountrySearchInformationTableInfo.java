/*
 * Describes the "country_search_information" table: column names, a JSON-mapped row, the content
 * URI and the table name. RawData is filled by Gson or by its twelve-argument constructor.
 * createInsertContentValues() turns a row into insert values whose keys match the column
 * constants. Only four of the twelve fields have getters; the rest leave the object only through
 * createInsertContentValues().
 */
package com.lanretix.android.auworldservice.db.outer.table;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import android.content.ContentValues;
import android.net.Uri;


public class CountrySearchInformationTableInfo implements IAccessTableInfo {

    /**
     * Shared by getTableName() and the last path segment of getContentUri().
     */
    private static final String DB_TABLE = "country_search_information";

    /**
     * COUNTRY_REGION_ID, AREA_ID and COUNTRY_REGION_NAME reuse the strings of the same-named
     * columns in CountryRegionColumns. Keep them equal if rows from the two tables are matched by
     * column name.
     */
    public static final class CountrySearchInformationColumns extends BaseDataColumns {

        public static final String COUNTRY_REGION_ID = "country_region_id";
        public static final String AREA_ID = "area_id";
        public static final String COUNTRY_REGION_NAME = "country_region_name";
        public static final String HIRAGANA = "hiragana";
        public static final String KATAKANA = "katakana";
        public static final String ALIAS_1 = "alias_1";
        public static final String ALIAS_2 = "alias_2";
        public static final String ALIAS_3 = "alias_3";
        public static final String ALIAS_4 = "alias_4";
        public static final String ALIAS_5 = "alias_5";
        /**
         * Stored as an int column; nothing in this class orders or compares rows by it.
         */
        public static final String DISPLAY_PRIORITY = "display_priority";

    }

    public static class RawData implements IRawData {

        /**
         * Parsed from JSON key "id" but written to column "_id", as in the other table classes.
         */
        @Expose @SerializedName("id") protected long mId;
        @Expose @SerializedName(CountrySearchInformationColumns.COUNTRY_REGION_ID) protected long mCountryRegionId;
        @Expose @SerializedName(CountrySearchInformationColumns.AREA_ID) protected long mAreaId;
        @Expose @SerializedName(CountrySearchInformationColumns.COUNTRY_REGION_NAME) protected String mCountryRegionName;
        @Expose @SerializedName(CountrySearchInformationColumns.HIRAGANA) protected String mHiragana;
        @Expose @SerializedName(CountrySearchInformationColumns.KATAKANA) protected String mKatakana;
        /**
         * The five alias fields are independent; a missing JSON key leaves that alias null, and it
         * is still put as a null value.
         */
        @Expose @SerializedName(CountrySearchInformationColumns.ALIAS_1) protected String mAlias1;
        @Expose @SerializedName(CountrySearchInformationColumns.ALIAS_2) protected String mAlias2;
        @Expose @SerializedName(CountrySearchInformationColumns.ALIAS_3) protected String mAlias3;
        @Expose @SerializedName(CountrySearchInformationColumns.ALIAS_4) protected String mAlias4;
        @Expose @SerializedName(CountrySearchInformationColumns.ALIAS_5) protected String mAlias5;
        @Expose @SerializedName(CountrySearchInformationColumns.DISPLAY_PRIORITY) protected int mDisplayPriority;

        /**
         * No-argument constructor used for Gson-style creation; unset fields default to 0 or null.
         */
        public RawData() {

        }

        /**
         * Parameter names shadow the fields, so each assignment uses "this." to target the field.
         */
        public RawData(long mId,
                       long mCountryRegionId,
                       long mAreaId,
                       String mCountryRegionName,
                       String mHiragana,
                       String mKatakana,
                       String mAlias1,
                       String mAlias2,
                       String mAlias3,
                       String mAlias4,
                       String mAlias5,
                       int mDisplayPriority) {
            this.mId = mId;
            this.mCountryRegionId = mCountryRegionId;
            this.mAreaId = mAreaId;
            this.mCountryRegionName = mCountryRegionName;
            this.mHiragana = mHiragana;
            this.mKatakana = mKatakana;
            this.mAlias1 = mAlias1;
            this.mAlias2 = mAlias2;
            this.mAlias3 = mAlias3;
            this.mAlias4 = mAlias4;
            this.mAlias5 = mAlias5;
            this.mDisplayPriority = mDisplayPriority;
        }

        /**
         * Only area id, country region id, name and _id are readable. The kana, alias and priority
         * fields have no getters.
         */
        public long getAreaId() {
            return mAreaId;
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

        /**
         * Puts all twelve fields, including those without getters, so this is the only way their
         * values leave the object.
         */
        @Override
        public ContentValues createInsertContentValues() {
            ContentValues values = new ContentValues();
            values.put(CountrySearchInformationColumns.ID, mId);
            values.put(CountrySearchInformationColumns.COUNTRY_REGION_ID, mCountryRegionId);
            values.put(CountrySearchInformationColumns.AREA_ID, mAreaId);
            values.put(CountrySearchInformationColumns.COUNTRY_REGION_NAME, mCountryRegionName);
            values.put(CountrySearchInformationColumns.HIRAGANA, mHiragana);
            values.put(CountrySearchInformationColumns.KATAKANA, mKatakana);
            values.put(CountrySearchInformationColumns.ALIAS_1, mAlias1);
            values.put(CountrySearchInformationColumns.ALIAS_2, mAlias2);
            values.put(CountrySearchInformationColumns.ALIAS_3, mAlias3);
            values.put(CountrySearchInformationColumns.ALIAS_4, mAlias4);
            values.put(CountrySearchInformationColumns.ALIAS_5, mAlias5);
            values.put(CountrySearchInformationColumns.DISPLAY_PRIORITY, mDisplayPriority);
            return values;
        }
    }

    /**
     * Declared after the nested class; member order has no effect on behaviour.
     */
    @Override
    public Uri getContentUri() {
        return Uri.parse("content://com.lanretix.android.auworldservice.provider.AuWorldServiceOuter/" + DB_TABLE);
    }

    @Override
    public String getTableName() {
        return DB_TABLE;
    }
}
