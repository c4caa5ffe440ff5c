/*
 * Describes the "area" table of the outer provider database: its content URI, its table name, its
 * column names, and a Gson-mapped row. A parsed RawData yields the ContentValues for an insert,
 * and getContentUri() supplies the target.
 */
package com.lanretix.android.auworldservice.db.outer.table;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import android.content.ContentValues;
import android.net.Uri;


public class AreaTableInfo implements IAccessTableInfo {

    private static final String DB_TABLE = "area";

    @Override
    public Uri getContentUri() {
        // Builds a new Uri on each call by appending "/area" to the provider's content authority.
        return Uri.parse("content://com.lanretix.android.auworldservice.provider.AuWorldServiceOuter/" + DB_TABLE);
    }

    @Override
    public String getTableName() {
        return DB_TABLE;
    }

    public static final class AreaColumns extends BaseDataColumns {
        public static final String AREA_ID = "area_id";
        public static final String AREA_NAME = "area_name";
        public static final String AREA_COLOR = "area_color";
    }

    public static class RawData implements IRawData {

        /**
         * JSON key "id" is read into this field but put under column "_id", inherited from
         * BaseDataColumns.
         */
        @Expose @SerializedName("id") private int mId;
        @Expose @SerializedName(AreaColumns.AREA_ID) private long mAreaId;
        @Expose @SerializedName(AreaColumns.AREA_NAME) private String mAreaName;
        @Expose @SerializedName(AreaColumns.AREA_COLOR) private String mAreaColor;

        @Override
        public ContentValues createInsertContentValues() {
            ContentValues values = new ContentValues();
            values.put(AreaColumns.ID, mId);
            values.put(AreaColumns.AREA_ID, mAreaId);
            values.put(AreaColumns.AREA_NAME, mAreaName);
            values.put(AreaColumns.AREA_COLOR, mAreaColor);
            return values;
        }
    }
}
