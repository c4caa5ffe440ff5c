/*
 * Contract for the table classes here: each gives a content URI and table name, and a row type
 * turns itself into insert ContentValues.
 */
package com.lanretix.android.auworldservice.db.outer.table;

import android.content.ContentValues;
import android.net.Uri;

public interface IAccessTableInfo {
    Uri getContentUri();
    String getTableName();

    public interface IRawData {
        ContentValues createInsertContentValues();
    }
}
