/*
 * Describes the "version" table with a URI, a name and two columns. It has no RawData, so its rows
 * are not built through IRawData here.
 */
package com.lanretix.android.auworldservice.db.outer.table;

import android.net.Uri;

public class VersionTableInfo implements IAccessTableInfo {

    private static final String DB_TABLE = "version";

    @Override
    public Uri getContentUri() {
        return Uri.parse("content://com.lanretix.android.auworldservice.provider.AuWorldServiceOuter/" + DB_TABLE);
    }

    @Override
    public String getTableName() {
        return DB_TABLE;
    }

    public static final class VersionColumns extends BaseDataColumns {
        /**
         * Holds a table name as data, such as "area".
         */
        public static final String TABLE_NAME = "table_name";
        public static final String VERSION = "version";
    }
}
